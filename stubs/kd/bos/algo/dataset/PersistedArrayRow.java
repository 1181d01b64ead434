/* Stand-in for the ERP platform's array-backed data set row. */
package kd.bos.algo.dataset;

import java.math.BigDecimal;

import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;

public class PersistedArrayRow implements Row {

    private final RowMeta meta;
    private final Object[] values;

    public PersistedArrayRow(RowMeta meta, Object[] values) {
        this.meta = meta;
        this.values = values;
    }

    public Object[] values() {
        return values.clone();
    }

    @Override
    public Object get(int index) {
        return values[index];
    }

    @Override
    public Object get(String field) {
        int index = meta.getFieldIndex(field);
        return index < 0 ? null : values[index];
    }

    @Override
    public String getString(int index) {
        return values[index] == null ? null : String.valueOf(values[index]);
    }

    @Override
    public String getString(String field) {
        Object value = get(field);
        return value == null ? null : String.valueOf(value);
    }

    @Override
    public Long getLong(int index) {
        return toLong(values[index]);
    }

    @Override
    public Long getLong(String field) {
        return toLong(get(field));
    }

    @Override
    public BigDecimal getBigDecimal(String field) {
        Object value = get(field);
        return value == null ? null : new BigDecimal(value.toString());
    }

    @Override
    public Boolean getBoolean(String field) {
        Object value = get(field);
        return value == null ? null : value instanceof Boolean ? (Boolean) value : "1".equals(value.toString()) || "true".equals(value.toString());
    }

    private static Long toLong(Object value) {
        if (value == null || value.toString().isEmpty()) {
            return null;
        }
        return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(value.toString());
    }
}
