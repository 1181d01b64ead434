/*
 * Reads a BOM expand definition (mpdm_bomexpandconfig) into the map form the BOM searches use, and
 * finds the process route of a material for the route-driven expansion.
 */
package kd.mmc.pdm.business.mftbom.bomsearch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.mmc.pdm.common.util.MMCUtils;

public class BOMExpandConfigBusiness {

    private static final String ENTITY = "mpdm_bomexpandconfig";

    /**
     * The BOM type collection of each purpose: A production, B super BOM, C order BOM.
     */
    private static final Map<String, String> PURPOSE_TYPES = new HashMap<>(8);
    static {
        PURPOSE_TYPES.put("A", "probomtype");
        PURPOSE_TYPES.put("B", "superbomtype");
        PURPOSE_TYPES.put("C", "orderbomtype");
    }

    public static Map<String, TreeMap<Integer, Object>> getBomExpandConfig(Long id) {
        return toMap(BusinessDataServiceHelper.loadSingleFromCache(id, ENTITY));
    }

    public static Map<String, TreeMap<Integer, Object>> getBomExpandConfigByNum(String number) {
        return toMap(BusinessDataServiceHelper.loadSingleFromCache(ENTITY,
                new QFilter[] {new QFilter("number", "=", number)}));
    }

    /**
     * "id" and "thisno" hold the id and number at key 1, each BOM type collection its type ids at
     * keys 1, 2, ..., and "versionrule" the version rule; an empty map when config is null.
     */
    private static Map<String, TreeMap<Integer, Object>> toMap(DynamicObject config) {
        Map<String, TreeMap<Integer, Object>> map = new HashMap<>(8);
        if (config == null) {
            return map;
        }
        map.put("id", single(config.getPkValue()));
        map.put("thisno", single(config.getString("number")));
        for (String key : PURPOSE_TYPES.values()) {
            TreeMap<Integer, Object> types = new TreeMap<>();
            for (DynamicObject entry : config.getDynamicObjectCollection(key)) {
                types.put(types.size() + 1, getLongValue(entry.get("fbasedataid")));
            }
            map.put(key, types);
        }
        if (config.get("versionrule") != null) {
            map.put("versionrule", single(config.get("versionrule")));
        }
        return map;
    }

    private static TreeMap<Integer, Object> single(Object value) {
        TreeMap<Integer, Object> map = new TreeMap<>();
        map.put(1, value);
        return map;
    }

    public static Set<Long> getBomTypeOfPurpose(Map<String, TreeMap<Integer, Object>> config, String purpose) {
        Set<Long> types = new HashSet<>();
        TreeMap<Integer, Object> typeMap = config.get(PURPOSE_TYPES.get(purpose));
        if (typeMap != null) {
            for (Object type : typeMap.values()) {
                types.add(getLongValue(type));
            }
        }
        return types;
    }

    /**
     * The BOM types the definition names for the material's purpose: B for a material whose
     * configproperties is "2" or "3", else A; empty when it names none.
     */
    public static Set<Long> getBomTypeOfMaterial(Map<String, TreeMap<Integer, Object>> config, long material) {
        Object configProperties = MMCUtils.getDynamicObjectData(
                BusinessDataServiceHelper.loadSingleFromCache(material, "bd_material"), "configproperties");
        return getBomTypeOfPurpose(config, "2".equals(configProperties) || "3".equals(configProperties) ? "B" : "A");
    }

    public static String getExpandVerConfig(Map<String, TreeMap<Integer, Object>> config) {
        TreeMap<Integer, Object> rule = config.get("versionrule");
        return rule == null ? null : String.valueOf(rule.get(1));
    }

    /**
     * A number, a numeric text or a DynamicObject's key as a long; null or "" gives 0.
     */
    public static long getLongValue(Object data) {
        if (data instanceof Number) {
            return ((Number) data).longValue();
        } else if (data instanceof DynamicObject) {
            return getLongValue(((DynamicObject) data).getPkValue());
        } else if (data instanceof String && !((String) data).isEmpty()) {
            return Long.parseLong((String) data);
        }
        return 0L;
    }

    /**
     * The id of an enabled, audited process route of the material created by the org, matching
     * version, replace number, WBS and auxiliary property where these are non-zero; 0 when none.
     */
    public static long queryRouteId(long org, long material, long version, long replaceNo, long wbs, Date date,
            long auxproperty) {
        List<QFilter> filters = new ArrayList<>(Arrays.asList(new QFilter("materialid", "=", material),
                new QFilter("createorg", "=", org), new QFilter("enable", "=", "1"),
                new QFilter("status", "=", "C")));
        String[] fields = {"manuversion", "replaceno", "wbs", "auxproperty"};
        long[] values = {version, replaceNo, wbs, auxproperty};
        for (int i = 0; i < fields.length; i++) {
            if (values[i] != 0) {
                filters.add(new QFilter(fields[i], "=", values[i]));
            }
        }
        DynamicObject route = QueryServiceHelper.queryOne("pdm_route", "id", filters.toArray(new QFilter[0]));
        return route == null ? 0L : route.getLong("id");
    }
}
