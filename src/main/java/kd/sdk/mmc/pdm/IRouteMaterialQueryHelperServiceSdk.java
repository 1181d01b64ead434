/*
 * SDK interface for route material look-ups.
 */
package kd.sdk.mmc.pdm;

import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 * RouteMaterialQueryHelperServiceImpl offers these four signatures. Its
 * queryRouteMaterialCacheByBom builds bom and route equality filters and hands them to
 * queryRouteMaterialCacheByQFilter.
 */
public interface IRouteMaterialQueryHelperServiceSdk {
    Map<Object, DynamicObject> queryRouteMaterialCacheBySet(Set<Object> idSet);

    DynamicObject queryRouteMaterialCacheById(Object id);

    DynamicObject queryRouteMaterialCacheByBom(Long bomID, Long routID);

    DynamicObject queryRouteMaterialCacheByQFilter(QFilter[] filters);
}
