/* Stand-in for the ERP platform's data-entity string utilities. */
package kd.bos.dataentity.utils;

public class StringUtils {
    /**
     * True for null or an object whose text is blank.
     */
    public static boolean isBlank(Object obj) {
        return obj == null || obj.toString().isBlank();
    }

    public static boolean isNotBlank(Object obj) {
        return !isBlank(obj);
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }
}
