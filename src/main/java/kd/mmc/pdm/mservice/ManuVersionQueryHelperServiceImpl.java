/*
 * Cache look-ups of manufacture versions (entity pdm_manuversion) by id set, single id or filter
 * array, served straight from the platform's business data cache.
 */
package kd.mmc.pdm.mservice;

import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class ManuVersionQueryHelperServiceImpl {

    private static final String ENTITY = "pdm_manuversion";

    public Map<Object, DynamicObject> queryManuVersionCacheBySet(Set<Object> idSet) {
        return BusinessDataServiceHelper.loadFromCache(idSet.toArray(), ENTITY);
    }

    public DynamicObject queryManuVersionCacheById(Object id) {
        return BusinessDataServiceHelper.loadSingleFromCache(id, ENTITY);
    }

    public DynamicObject queryManuVersionCacheByQFilter(QFilter[] filters) {
        return BusinessDataServiceHelper.loadSingleFromCache(ENTITY, filters);
    }
}
