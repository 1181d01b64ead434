/* Stand-in for the ERP platform's array utilities. */
package kd.bos.dataentity.utils;

import java.util.Arrays;

public class ArrayUtils {
    /**
     * A copy of the array, of the same component type, with the element appended.
     */
    public static Object[] add(Object[] array, Object element) {
        Object[] result = Arrays.copyOf(array, array.length + 1);
        result[array.length] = element;
        return result;
    }
}
