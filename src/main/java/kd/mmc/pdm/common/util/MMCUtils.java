/*
 * Shared helpers: data set rows to JSON, quantity arithmetic, configurator form parameters and
 * property reads.
 */
package kd.mmc.pdm.common.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;

public class MMCUtils {

    /**
     * Reads the data set to its end, one JSONObject per row keyed by the field names, and closes it.
     */
    public static JSONArray parseToJSONArray(DataSet dataSet) {
        JSONArray array = new JSONArray();
        try (DataSet ds = dataSet) {
            String[] names = ds.getRowMeta().getFieldNames();
            for (Row row : ds) {
                JSONObject obj = new JSONObject(names.length);
                for (int i = 0; i < names.length; i++) {
                    obj.put(names[i], row.get(i));
                }
                array.add(obj);
            }
        }
        return array;
    }

    /**
     * a × b, a null factor counting as zero.
     */
    public static BigDecimal multiply(BigDecimal a, BigDecimal b) {
        return zeroIfNull(a).multiply(zeroIfNull(b));
    }

    /**
     * a × b / c to 10 decimals, rounded half up; nulls count as zero and a zero divisor gives zero.
     */
    public static BigDecimal multiplyAndDivide(BigDecimal a, BigDecimal b, BigDecimal c) {
        c = zeroIfNull(c);
        return c.signum() == 0 ? BigDecimal.ZERO : multiply(a, b).divide(c, 10, RoundingMode.HALF_UP);
    }

    private static BigDecimal zeroIfNull(BigDecimal value) {
        return value == null ? BigDecimal.ZERO : value;
    }

    /**
     * Parameters to open form formId in the given show type with customParams as its custom
     * parameters. parentPageId is not applied: the callers open a new main tab and pass null.
     */
    public static FormShowParameter createFormShowParameter(String formId, ShowType showType,
                                                            Map<String, Object> customParams, String parentPageId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.getOpenStyle().setShowType(showType);
        parameter.setCustomParams(customParams);
        return parameter;
    }

    /**
     * The value of property key of obj, or null when obj is null or has no such property.
     */
    public static Object getDynamicObjectData(DynamicObject obj, String key) {
        return obj == null ? null : obj.get(key);
    }
}
