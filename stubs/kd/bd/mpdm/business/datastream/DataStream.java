/* Stand-in for the sibling product-data app's data stream: rows with a layout, joined and reduced in memory on the data set stand-in, readable any number of times. */
package kd.bd.mpdm.business.datastream;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;

public class DataStream {
    private final RowMeta rowMeta;
    final List<Object[]> rows;

    DataStream(RowMeta rowMeta, List<Object[]> rows) {
        this.rowMeta = rowMeta;
        this.rows = rows;
    }

    /**
     * The rows the data set has not yet given, without reading them off it.
     */
    static DataStream of(DataSet dataSet) {
        List<Object[]> rows = new ArrayList<>();
        int count = dataSet.getRowMeta().getFieldCount();
        for (Row row : dataSet.copy()) {
            Object[] values = new Object[count];
            for (int i = 0; i < count; i++) {
                values[i] = row.get(i);
            }
            rows.add(values);
        }
        return new DataStream(dataSet.getRowMeta(), rows);
    }

    public RowMeta getRowMeta() {
        return rowMeta;
    }

    public JoinDataStream join(DataStream other) {
        return new JoinDataStream(new DataSet(rowMeta, rows).join(new DataSet(other.rowMeta, other.rows)));
    }

    /**
     * Groups the rows by the key fields (in order of first appearance) and reduces each group with the function.
     */
    public DataStream reduceGroup(String[] keys, CommonGroupReduceFunction function) {
        Map<List<Object>, List<Object[]>> groups = new LinkedHashMap<>();
        for (Object[] values : rows) {
            List<Object> key = new ArrayList<>();
            for (String field : keys) {
                Object value = values[rowMeta.getFieldIndex(field)];
                key.add(value instanceof Number ? new BigDecimal(value.toString()).stripTrailingZeros() : value);
            }
            groups.computeIfAbsent(key, k -> new ArrayList<>()).add(values);
        }
        RowCollector collector = new RowCollector();
        for (List<Object[]> group : groups.values()) {
            function.reduce(group.iterator(), collector);
        }
        return new DataStream(function.getResultRowMeta(), collector.rows);
    }

    /**
     * Inner join of two streams on equal key fields, keeping the selected fields of each side.
     */
    public static class JoinDataStream {
        private final DataSet.JoinDataSet join;

        JoinDataStream(DataSet.JoinDataSet join) {
            this.join = join;
        }

        public JoinDataStream on(String leftField, String rightField) {
            join.on(leftField, rightField);
            return this;
        }

        public JoinDataStream select(String[] leftFields, String[] rightFields) {
            join.select(leftFields, rightFields);
            return this;
        }

        public DataStream finish() {
            return of(join.finish());
        }
    }
}
