/* Stand-in for the sibling master-data app's order BOM utility: the cache key of a BOM expansion request. */
package kd.bd.mpdm.common.mftorder.utils;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;
import java.util.StringJoiner;
import java.util.TreeMap;

public class CreateStockByBomUtils {

    /**
     * The request's fields as "key=value" sorted by key and joined by "&", so equal requests give equal keys.
     */
    public static String getMulBomFilterStr(JSONObject json) {
        StringJoiner key = new StringJoiner("&");
        for (Map.Entry<String, Object> field : new TreeMap<>(json).entrySet()) {
            key.add(field.getKey() + "=" + field.getValue());
        }
        return key.toString();
    }
}
