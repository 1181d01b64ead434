/*
 * Service interface for process route look-ups across applications; ProcessRouteQueryHelperServiceImpl
 * implements it.
 */
package kd.mmc.pdm.mservice;

import com.alibaba.fastjson.JSONArray;

import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public interface IProcessRouteQueryHelperService {
    /**
     * Results are keyed by the same Object ids passed in idSet.
     */
    Map<Object, DynamicObject> queryProcessRouteCacheBySet(Set<Object> idSet);

    DynamicObject queryProcessRouteCacheById(Object id);

    DynamicObject queryProcessRouteCacheByMaterial(DynamicObject mftmaterial, DynamicObject org);

    DynamicObject queryProcessRouteCacheByQFilter(QFilter[] filters);

    /**
     * Narrows the lookup by version, auxiliary property, requirement type, WBS, project and track,
     * and selectProperties picks the fields returned.
     */
    DynamicObject queryProcessRouteMap(DynamicObject mftmaterial, DynamicObject org, DynamicObject manuversion, DynamicObject auxproperty, DynamicObject requireType, DynamicObject wbs, DynamicObject project, DynamicObject track, String selectProperties);

    /**
     * The batch form of queryProcessRouteMap: materials come as a JSON array, and each String key
     * maps to its own id-keyed routes.
     */
    Map<String, Map<Object, DynamicObject>> queryProcessRouteMapBatch(JSONArray matsinfo, String selectProperties);

    /**
     * Like queryProcessRouteCacheByMaterial for many materials in one org, with results grouped
     * per material id.
     */
    Map<Long, Map<Object, DynamicObject>> queryProcessBatchRouteCacheByMaterial(Set<Long> materialids, DynamicObject org, String selectProperties);
}
