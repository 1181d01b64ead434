/*
 * Builds the answer maps of this module's services: "status" (Boolean), "message" and "data".
 */
package kd.mmc.pdm;

import java.util.HashMap;
import java.util.Map;

public class ResponseUtils {

    public static Map<String, Object> success(Object data) {
        return response(true, "", data);
    }

    public static Map<String, Object> fail(String message) {
        return response(false, message, null);
    }

    private static Map<String, Object> response(boolean status, String message, Object data) {
        Map<String, Object> map = new HashMap<>(4);
        map.put("status", status);
        map.put("message", message);
        map.put("data", data);
        return map;
    }
}
