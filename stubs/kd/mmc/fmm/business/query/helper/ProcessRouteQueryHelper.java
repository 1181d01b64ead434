/* Stand-in for the sibling manufacturing app's process route query helper: look-ups of pdm_route on the in-memory store. */
package kd.mmc.fmm.business.query.helper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class ProcessRouteQueryHelper {
    private static final String ENTITY = "pdm_route";

    /**
     * Argument name (also the key of a matsinfo element) -> pdm_route field.
     */
    private static final String[][] FIELDS = {{"material", "materialid"}, {"org", "createorg"},
        {"manuversion", "manuversion"}, {"auxproperty", "auxproperty"}, {"requireType", "requiretype"},
        {"wbs", "wbs"}, {"project", "project"}, {"track", "track"}};

    public static Map<Object, DynamicObject> getDataCacheBySet(Set<Object> idSet) {
        return BusinessDataServiceHelper.loadFromCache(idSet.toArray(), ENTITY);
    }

    public static DynamicObject getDataCacheByID(Object id) {
        return BusinessDataServiceHelper.loadSingleFromCache(id, ENTITY);
    }

    public static DynamicObject getSingleDataCacheByQFilter(QFilter[] filters) {
        return BusinessDataServiceHelper.loadSingleFromCache(ENTITY, filters);
    }

    public static DynamicObject getRouteFromCache(DynamicObject material, DynamicObject org) {
        return BomQueryHelper.first(ENTITY, BomQueryHelper.filters(args(material, org), FIELDS).toArray(new QFilter[0]), null);
    }

    /**
     * Route id -> route, for the enabled, audited routes matching every argument given (null: not filtered).
     */
    public static Map<Object, DynamicObject> queryProcessRouteMap(DynamicObject material, DynamicObject org,
            DynamicObject manuversion, DynamicObject auxproperty, DynamicObject requireType, DynamicObject wbs,
            DynamicObject project, DynamicObject track, String selectProperties) {
        return routes(args(material, org, manuversion, auxproperty, requireType, wbs, project, track));
    }

    /**
     * Each element of matsinfo is a JSON object of ids under the argument names of queryProcessRouteMap
     * ("material", "org", "manuversion", ...); the answer is keyed by the element's material id as text.
     */
    public static Map<String, Map<Object, DynamicObject>> queryProcessRouteMapBatch(JSONArray matsinfo,
            String selectProperties) {
        Map<String, Map<Object, DynamicObject>> result = new LinkedHashMap<>();
        for (int i = 0; i < matsinfo.size(); i++) {
            JSONObject info = matsinfo.getJSONObject(i);
            result.put(info.getString("material"), routes(info));
        }
        return result;
    }

    /**
     * Material id -> its routes in org (an empty map when it has none).
     */
    public static Map<Long, Map<Object, DynamicObject>> queryRouteMapBatchFromCache(Set<Long> materialIds,
            DynamicObject org, String selectProperties) {
        Map<Long, Map<Object, DynamicObject>> result = new LinkedHashMap<>();
        for (Long materialId : materialIds) {
            result.put(materialId, routes(args(materialId, org)));
        }
        return result;
    }

    private static Map<String, Object> args(Object... values) {
        Map<String, Object> args = new HashMap<>();
        for (int i = 0; i < values.length; i++) {
            args.put(FIELDS[i][0], values[i]);
        }
        return args;
    }

    private static Map<Object, DynamicObject> routes(Map<String, Object> args) {
        return BusinessDataServiceHelper.loadFromCache(ENTITY, "id", BomQueryHelper.filters(args, FIELDS).toArray(new QFilter[0]));
    }
}
