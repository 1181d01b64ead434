/*
 * Converts loosely typed values (request parameters, row values, answer map entries) to the types
 * the callers need, with fastjson's casting rules; a null or blank value gives the default.
 */
package kd.mmc.pdm.common.util;

import com.alibaba.fastjson.util.TypeUtils;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

public class ConvertUtils {

    /**
     * 0L for null; a DynamicObject converts to its primary key.
     */
    public static Long toLong(Object obj) {
        return toLong(obj, 0L);
    }

    public static Long toLong(Object obj, Long def) {
        Long value = TypeUtils.castToLong(obj instanceof DynamicObject ? ((DynamicObject) obj).getPkValue() : obj);
        return value == null ? def : value;
    }

    /**
     * false for null; Boolean.TRUE, the number 1 and the texts "true", "1", "Y" and "T" are true.
     */
    public static boolean toBoolean(Object obj) {
        return Boolean.TRUE.equals(TypeUtils.castToBoolean(obj));
    }

    /**
     * "" for null.
     */
    public static String toString(Object obj) {
        return toString(obj, "");
    }

    public static String toString(Object obj, String def) {
        return obj == null ? def : obj.toString();
    }

    public static Integer toInteger(Object obj, Integer def) {
        Integer value = TypeUtils.castToInt(obj);
        return value == null ? def : value;
    }

    /**
     * Takes a Date, milliseconds or a date text such as "2024-05-01" or "2024-05-01 08:00:00".
     */
    public static Date toDate(Object obj, Date def) {
        Date value = TypeUtils.castToDate(obj);
        return value == null ? def : value;
    }

    /**
     * BigDecimal.ZERO for null.
     */
    public static BigDecimal toBigDecimal(Object obj) {
        return toBigDecimal(obj, BigDecimal.ZERO);
    }

    public static BigDecimal toBigDecimal(Object obj, BigDecimal def) {
        BigDecimal value = TypeUtils.castToBigDecimal(obj);
        return value == null ? def : value;
    }
}
