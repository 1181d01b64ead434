/*
 * Stand-in for the ERP platform's database behind its entity services: an in-memory store of
 * DynamicObject trees per entity name, and the query engine the service helpers share. A filter or
 * select item that names an entry field ("entry.entryvaliddate") is tested per entry, and a select
 * with an entry field gives a row per entry (a header without entries gives one row).
 */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;

public final class EntityStore {

    private static final Map<String, Map<Object, DynamicObject>> TABLES = new ConcurrentHashMap<>();

    private EntityStore() {
    }

    /**
     * Drops every record of every entity.
     */
    public static void clear() {
        TABLES.clear();
    }

    static Map<Object, DynamicObject> table(String entity) {
        // Records stay in the order they were first saved, so a query without orderBy returns them
        // in that order; SQL promises no order without an order by.
        return TABLES.computeIfAbsent(entity, k -> Collections.synchronizedMap(new LinkedHashMap<>()));
    }

    /**
     * A key given as a numeric String or any Number finds the same record as the Long.
     */
    static Object key(Object pk) {
        if (pk instanceof DynamicObject) {
            pk = ((DynamicObject) pk).getPkValue();
        }
        if (pk instanceof Number) {
            return ((Number) pk).longValue();
        }
        if (pk instanceof String && ((String) pk).matches("-?\\d+")) {
            return Long.parseLong((String) pk);
        }
        return pk;
    }

    static DynamicObject get(String entity, Object pk) {
        return pk == null ? null : table(entity).get(key(pk));
    }

    /**
     * Gives ids where there are none, to the object and its entries, and stores the object.
     */
    public static void save(DynamicObject obj) {
        giveIds(obj);
        // Keeps the object itself, not a copy, so later changes to obj show in get, find and
        // select without another save, which a store backed by a database would not do.
        table(obj.getDataEntityType().getName()).put(key(obj.getPkValue()), obj);
    }

    private static void giveIds(DynamicObject obj) {
        Object pk = obj.getPkValue();
        if (pk == null || key(pk).equals(0L)) {
            obj.set("id", ID.genLongId());
        }
        for (Object value : obj.getValues().values()) {
            if (value instanceof DynamicObjectCollection) {
                for (DynamicObject entry : (DynamicObjectCollection) value) {
                    giveIds(entry);
                }
            }
        }
    }

    /**
     * Removes the record of that key.
     */
    public static void delete(String entity, Object pk) {
        table(entity).remove(key(pk));
    }

    /**
     * The headers of which at least one entry row passes every filter.
     */
    static List<DynamicObject> find(String entity, QFilter[] filters) {
        List<DynamicObject> found = new ArrayList<>();
        for (DynamicObject header : snapshot(entity)) {
            for (Map<String, DynamicObject> row : rows(header, paths(filters, Collections.emptyList()))) {
                if (passes(header, row, filters)) {
                    found.add(header);
                    break;
                }
            }
        }
        return found;
    }

    /**
     * Flat rows of the select items; the column names go into names.
     */
    static List<Object[]> select(String entity, String selectFields, QFilter[] filters, String orderBy, int top, List<String> names) {
        List<String[]> items = parseItems(selectFields);
        List<String> exprs = new ArrayList<>();
        for (String[] item : items) {
            names.add(item[1]);
            exprs.add(item[0]);
        }
        List<Object[]> result = new ArrayList<>();
        for (DynamicObject header : snapshot(entity)) {
            for (Map<String, DynamicObject> row : rows(header, paths(filters, exprs))) {
                if (passes(header, row, filters)) {
                    Object[] values = new Object[items.size()];
                    for (int i = 0; i < values.length; i++) {
                        values[i] = eval(header, row, exprs.get(i));
                    }
                    result.add(values);
                }
            }
        }
        sort(result, names, orderBy);
        return top >= 0 && result.size() > top ? new ArrayList<>(result.subList(0, top)) : result;
    }

    private static List<DynamicObject> snapshot(String entity) {
        synchronized (table(entity)) {
            return new ArrayList<>(table(entity).values());
        }
    }

    private static boolean passes(DynamicObject header, Map<String, DynamicObject> row, QFilter[] filters) {
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null && !filter.matches(path -> resolve(header, row, path))) {
                    return false;
                }
            }
        }
        return true;
    }

    private static Set<String> paths(QFilter[] filters, List<String> exprs) {
        Set<String> paths = new LinkedHashSet<>(exprs);
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null) {
                    filter.collectProperties(paths);
                }
            }
        }
        return paths;
    }

    /**
     * One row per combination of entries of the entry collections the paths name.
     */
    private static List<Map<String, DynamicObject>> rows(DynamicObject header, Set<String> paths) {
        List<Map<String, DynamicObject>> rows = new ArrayList<>();
        rows.add(new HashMap<>());
        Set<String> done = new HashSet<>();
        for (String path : paths) {
            String first = path.split("\\.")[0];
            Object value = header.getValues().get(first);
            if (path.contains(".") && value instanceof DynamicObjectCollection && done.add(first)
                    && !((DynamicObjectCollection) value).isEmpty()) {
                List<Map<String, DynamicObject>> next = new ArrayList<>();
                for (Map<String, DynamicObject> row : rows) {
                    for (DynamicObject entry : (DynamicObjectCollection) value) {
                        Map<String, DynamicObject> copy = new HashMap<>(row);
                        copy.put(first, entry);
                        next.add(copy);
                    }
                }
                rows = next;
            }
        }
        return rows;
    }

    /**
     * The value of a property path; an entry collection step takes the row's entry.
     */
    static Object resolve(DynamicObject header, Map<String, DynamicObject> row, String path) {
        Object current = header;
        for (String part : path.split("\\.")) {
            if (!(current instanceof DynamicObject)) {
                return null;
            }
            DynamicObject obj = (DynamicObject) current;
            current = obj.getValues().get(part) instanceof DynamicObjectCollection ? row.get(part) : obj.get(part);
        }
        return current instanceof DynamicObjectCollection ? null : current;
    }

    private static Object eval(DynamicObject header, Map<String, DynamicObject> row, String expr) {
        if (expr.startsWith("'")) {
            return expr.substring(1, expr.length() - 1);
        }
        if (expr.matches("-?\\d+")) {
            return Long.parseLong(expr);
        }
        if (expr.toLowerCase().startsWith("concat(")) {
            StringBuilder text = new StringBuilder();
            for (String arg : split(expr.substring(expr.indexOf('(') + 1, expr.lastIndexOf(')')))) {
                Object value = eval(header, row, arg.trim());
                text.append(value == null ? "" : value);
            }
            return text.toString();
        }
        Object value = resolve(header, row, expr);
        return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
    }

    /**
     * Select items as {expression, column name}: "path", "path alias", "path as alias".
     */
    static List<String[]> parseItems(String selectFields) {
        List<String[]> items = new ArrayList<>();
        for (String raw : split(selectFields)) {
            String item = raw.trim();
            if (item.isEmpty()) {
                continue;
            }
            String[] asParts = item.split("(?i)\\s+as\\s+(?=[\\w.]+$)");
            if (asParts.length == 2) {
                items.add(new String[] {asParts[0].trim(), asParts[1].trim()});
                continue;
            }
            int space = item.lastIndexOf(' ');
            items.add(space > 0 && item.lastIndexOf(')') < space && item.lastIndexOf('\'') < space
                    ? new String[] {item.substring(0, space).trim(), item.substring(space + 1)} : new String[] {item, item});
        }
        return items;
    }

    /**
     * Splits on commas outside parentheses and quotes.
     */
    private static List<String> split(String text) {
        List<String> parts = new ArrayList<>();
        int depth = 0;
        boolean quoted = false;
        int start = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\'') {
                quoted = !quoted;
            } else if (!quoted && c == '(') {
                depth++;
            } else if (!quoted && c == ')') {
                depth--;
            } else if (!quoted && depth == 0 && c == ',') {
                parts.add(text.substring(start, i));
                start = i + 1;
            }
        }
        parts.add(text.substring(start));
        return parts;
    }

    /**
     * Orders rows by "column [asc|desc]" items, comparing values as QFilter does.
     */
    static void sort(List<Object[]> rows, List<String> names, String orderBy) {
        if (orderBy == null || orderBy.trim().isEmpty()) {
            return;
        }
        Comparator<Object[]> order = null;
        for (String item : orderBy.split(",")) {
            String[] parts = item.trim().split("\\s+");
            int index = -1;
            for (int i = 0; i < names.size(); i++) {
                if (names.get(i).equalsIgnoreCase(parts[0])) {
                    index = i;
                }
            }
            if (index < 0) {
                continue;
            }
            int column = index;
            Comparator<Object[]> next = (a, b) -> QFilter.compare(a[column], b[column]);
            if (parts.length > 1 && "desc".equalsIgnoreCase(parts[1])) {
                next = next.reversed();
            }
            order = order == null ? next : order.thenComparing(next);
        }
        if (order != null) {
            rows.sort(order);
        }
    }
}
