/*
 * Stand-in for the ERP platform's data set: rows in memory with a layout, read once through
 * hasNext/next or iteration, and the transformations the module calls (map, join, groupBy with
 * sum, orderBy, distinct, addField, cache). Each transformation reads the rows not yet read.
 */
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.dataset.PersistedArrayRow;
import kd.bos.orm.query.QFilter;

public class DataSet implements Iterable<Row>, Iterator<Row>, AutoCloseable {

    private final RowMeta rowMeta;
    private final List<Object[]> rows;
    private int position;

    public DataSet(RowMeta rowMeta, List<Object[]> rows) {
        this.rowMeta = rowMeta;
        this.rows = rows;
    }

    public RowMeta getRowMeta() {
        return rowMeta;
    }

    @Override
    public boolean hasNext() {
        return position < rows.size();
    }

    @Override
    public Row next() {
        return new PersistedArrayRow(rowMeta, rows.get(position++));
    }

    @Override
    public Iterator<Row> iterator() {
        return this;
    }

    public boolean isEmpty() {
        return !hasNext();
    }

    /**
     * The body is empty in this stub, so closing releases nothing and the rows stay readable; the
     * platform's data set frees its resources on close.
     */
    @Override
    public void close() {
    }

    private List<Object[]> rest() {
        return new ArrayList<>(rows.subList(position, rows.size()));
    }

    public DataSet copy() {
        return new DataSet(rowMeta, rest());
    }

    public DataSet map(MapFunction function) {
        List<Object[]> mapped = new ArrayList<>();
        for (Object[] values : rest()) {
            mapped.add(function.map(new PersistedArrayRow(rowMeta, values)));
        }
        position = rows.size();
        return new DataSet(function.getResultRowMeta(), mapped);
    }

    public JoinDataSet join(DataSet right) {
        return new JoinDataSet(this, right);
    }

    public GroupbyDataSet groupBy(String[] fields) {
        return new GroupbyDataSet(this, fields);
    }

    public DataSet orderBy(String[] fields) {
        List<Object[]> sorted = rest();
        for (int i = fields.length - 1; i >= 0; i--) {
            int index = rowMeta.getFieldIndex(fields[i].trim());
            if (index >= 0) {
                sorted.sort((a, b) -> QFilter.compare(a[index], b[index]));
            }
        }
        return new DataSet(rowMeta, sorted);
    }

    public DataSet distinct() {
        Map<List<String>, Object[]> seen = new LinkedHashMap<>();
        for (Object[] values : rest()) {
            seen.putIfAbsent(keyOf(values, null), values);
        }
        return new DataSet(rowMeta, new ArrayList<>(seen.values()));
    }

    /**
     * Adds a column holding a literal ("0L", "42L", "'text'", a number).
     */
    public DataSet addField(String expression, String alias) {
        // An expression that is none of these literals leaves null in the new column of every row
        // here, whereas the platform's data set evaluates the expression against the row's fields.
        Object literal = null;
        if (expression.startsWith("'")) {
            literal = expression.substring(1, expression.length() - 1);
        } else if (expression.matches("-?\\d+[lL]")) {
            literal = Long.parseLong(expression.substring(0, expression.length() - 1));
        } else if (expression.matches("-?\\d+(\\.\\d+)?")) {
            literal = expression.contains(".") ? new BigDecimal(expression) : (Object) Integer.parseInt(expression);
        }
        List<Object[]> added = new ArrayList<>();
        for (Object[] values : rest()) {
            Object[] copy = Arrays.copyOf(values, values.length + 1);
            copy[values.length] = literal;
            added.add(copy);
        }
        String[] names = Arrays.copyOf(rowMeta.getFieldNames(), rowMeta.getFieldCount() + 1);
        names[names.length - 1] = alias;
        return new DataSet(new RowMeta(names), added);
    }

    public CachedDataSet cache(CacheHint hint) {
        return Algo.cache(rowMeta, rest());
    }

    /**
     * A comparable key of the given columns (all when null): numbers by value, objects by text.
     */
    static List<String> keyOf(Object[] values, int[] columns) {
        List<String> key = new ArrayList<>();
        int count = columns == null ? values.length : columns.length;
        for (int i = 0; i < count; i++) {
            Object value = values[columns == null ? i : columns[i]];
            key.add(value instanceof Number ? new BigDecimal(value.toString()).stripTrailingZeros().toPlainString() : String.valueOf(value));
        }
        return key;
    }

    int[] indexes(String[] fields) {
        int[] indexes = new int[fields.length];
        for (int i = 0; i < fields.length; i++) {
            indexes[i] = rowMeta.getFieldIndex(fields[i].trim());
        }
        return indexes;
    }

    List<Object[]> remaining() {
        return rest();
    }

    /**
     * Inner join of two data sets on equal key columns.
     */
    public static class JoinDataSet {
        private final DataSet left;
        private final DataSet right;
        private final List<String> leftKeys = new ArrayList<>();
        private final List<String> rightKeys = new ArrayList<>();
        private String[] leftFields;
        private String[] rightFields;

        JoinDataSet(DataSet left, DataSet right) {
            this.left = left;
            this.right = right;
        }

        public JoinDataSet on(String leftField, String rightField) {
            leftKeys.add(leftField);
            rightKeys.add(rightField);
            return this;
        }

        public JoinDataSet select(String[] leftFields, String[] rightFields) {
            this.leftFields = leftFields;
            this.rightFields = rightFields;
            return this;
        }

        public DataSet finish() {
            int[] lk = left.indexes(leftKeys.toArray(new String[0]));
            int[] rk = right.indexes(rightKeys.toArray(new String[0]));
            int[] lf = left.indexes(leftFields);
            int[] rf = right.indexes(rightFields);
            List<Object[]> rightRows = right.remaining();
            List<Object[]> joined = new ArrayList<>();
            for (Object[] l : left.remaining()) {
                for (Object[] r : rightRows) {
                    if (keyOf(l, lk).equals(keyOf(r, rk))) {
                        Object[] values = new Object[lf.length + rf.length];
                        for (int i = 0; i < lf.length; i++) {
                            values[i] = l[lf[i]];
                        }
                        for (int i = 0; i < rf.length; i++) {
                            values[lf.length + i] = r[rf[i]];
                        }
                        joined.add(values);
                    }
                }
            }
            String[] names = Arrays.copyOf(leftFields, lf.length + rf.length);
            System.arraycopy(rightFields, 0, names, lf.length, rf.length);
            return new DataSet(new RowMeta(names), joined);
        }
    }

    /**
     * Groups rows by columns and sums other columns per group.
     */
    public static class GroupbyDataSet {
        private final DataSet source;
        private final String[] groupFields;
        private final List<String> sumFields = new ArrayList<>();

        GroupbyDataSet(DataSet source, String[] groupFields) {
            this.source = source;
            this.groupFields = groupFields;
        }

        public GroupbyDataSet sum(String field) {
            sumFields.add(field);
            return this;
        }

        public DataSet finish() {
            int[] gk = source.indexes(groupFields);
            int[] sk = source.indexes(sumFields.toArray(new String[0]));
            Map<List<String>, Object[]> groups = new LinkedHashMap<>();
            for (Object[] values : source.remaining()) {
                Object[] group = groups.computeIfAbsent(keyOf(values, gk), k -> {
                    Object[] first = new Object[gk.length + sk.length];
                    for (int i = 0; i < gk.length; i++) {
                        first[i] = values[gk[i]];
                    }
                    Arrays.fill(first, gk.length, first.length, BigDecimal.ZERO);
                    return first;
                });
                for (int i = 0; i < sk.length; i++) {
                    Object value = values[sk[i]];
                    group[gk.length + i] = ((BigDecimal) group[gk.length + i]).add(value == null ? BigDecimal.ZERO : new BigDecimal(value.toString()));
                }
            }
            List<String> all = new ArrayList<>(Arrays.asList(groupFields));
            all.addAll(sumFields);
            return new DataSet(new RowMeta(all.toArray(new String[0])), new ArrayList<>(groups.values()));
        }
    }
}
