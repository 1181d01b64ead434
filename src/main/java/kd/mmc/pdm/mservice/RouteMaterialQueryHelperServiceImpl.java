/*
 * Cache look-ups of route materials (entity pdm_routematerial) by id set, single id, filter array,
 * or the BOM and process route they belong to, served straight from the platform's business data
 * cache.
 */
package kd.mmc.pdm.mservice;

import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class RouteMaterialQueryHelperServiceImpl {

    private static final String ENTITY = "pdm_routematerial";

    public Map<Object, DynamicObject> queryRouteMaterialCacheBySet(Set<Object> idSet) {
        return BusinessDataServiceHelper.loadFromCache(idSet.toArray(), ENTITY);
    }

    public DynamicObject queryRouteMaterialCacheById(Object id) {
        return BusinessDataServiceHelper.loadSingleFromCache(id, ENTITY);
    }

    /**
     * The route material whose reference fields bom and route point at the given ids.
     */
    public DynamicObject queryRouteMaterialCacheByBom(Long bomID, Long routID) {
        return queryRouteMaterialCacheByQFilter(new QFilter[] {new QFilter("bom", QCP.equals, bomID),
                new QFilter("route", QCP.equals, routID)});
    }

    public DynamicObject queryRouteMaterialCacheByQFilter(QFilter[] filters) {
        return BusinessDataServiceHelper.loadSingleFromCache(ENTITY, filters);
    }
}
