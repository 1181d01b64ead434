/*
 * Stand-in for the ERP platform's query filter: property, compare operator and value, with and/or
 * chains applied left to right. Numbers compare by value whatever their boxed type, a DynamicObject
 * by its key, a date by its time, and a null property as 0 against a number. A numeric property
 * such as "1" is a literal.
 */
package kd.bos.orm.query;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        nests.add(new Object[] {"and", filter});
        return this;
    }

    public QFilter or(QFilter filter) {
        nests.add(new Object[] {"or", filter});
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    /**
     * Adds every property path this filter and its chain name.
     */
    public void collectProperties(Set<String> paths) {
        paths.add(property);
        for (Object[] nest : nests) {
            ((QFilter) nest[1]).collectProperties(paths);
        }
    }

    /**
     * Tests the filter chain, reading each property path through the given resolver.
     */
    public boolean matches(Function<String, Object> resolver) {
        boolean result = test(property.matches("-?\\d+(\\.\\d+)?") ? new BigDecimal(property) : resolver.apply(property));
        for (Object[] nest : nests) {
            boolean next = ((QFilter) nest[1]).matches(resolver);
            result = "and".equals(nest[0]) ? result && next : result || next;
        }
        return result;
    }

    private boolean test(Object actual) {
        switch (cp) {
            case "in":
                return in(actual);
            case "=":
                return value == null ? actual == null : compare(actual, value) == 0;
            case "!=":
                return value == null ? actual != null : compare(actual, value) != 0;
            default:
                if (value == null || actual == null && !(value instanceof Number)) {
                    return false;
                }
                int c = compare(actual, value);
                return ">".equals(cp) ? c > 0 : ">=".equals(cp) ? c >= 0 : "<".equals(cp) ? c < 0 : c <= 0;
        }
    }

    private boolean in(Object actual) {
        Collection<?> values = value instanceof Collection ? (Collection<?>) value
                : value instanceof Object[] ? Arrays.asList((Object[]) value) : Arrays.asList(value);
        for (Object v : values) {
            if (v != null && compare(actual, v) == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares two values as numbers where both can be read as numbers, otherwise as text.
     */
    public static int compare(Object a, Object b) {
        a = normalize(a, b);
        b = normalize(b, a);
        BigDecimal na = number(a);
        BigDecimal nb = number(b);
        if (na != null && nb != null) {
            return na.compareTo(nb);
        }
        return String.valueOf(a).compareTo(String.valueOf(b));
    }

    private static Object normalize(Object v, Object other) {
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        if (v instanceof Date) {
            return ((Date) v).getTime();
        }
        if (v == null) {
            return other instanceof Boolean ? Boolean.FALSE : other instanceof String ? "" : 0L;
        }
        return v;
    }

    private static BigDecimal number(Object v) {
        if (v instanceof Number) {
            return new BigDecimal(v.toString());
        }
        if (v instanceof String && ((String) v).matches("-?\\d+(\\.\\d+)?")) {
            return new BigDecimal((String) v);
        }
        return null;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(property + " " + cp + " " + (value instanceof Object[] ? Arrays.toString((Object[]) value) : value));
        for (Object[] nest : nests) {
            text.append(' ').append(nest[0]).append(" (").append(nest[1]).append(')');
        }
        return text.toString();
    }
}
