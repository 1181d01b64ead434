/*
 * Implements the route material query SDK by forwarding each lookup, whether by id set, single id,
 * BOM and route ids, or filter array, to one RouteMaterialQueryHelperServiceImpl and returning its
 * result unchanged.
 */
package kd.mmc.pdm.mservice.sdk.impl;

import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.mmc.pdm.mservice.RouteMaterialQueryHelperServiceImpl;
import kd.sdk.mmc.pdm.IRouteMaterialQueryHelperServiceSdk;

public class RouteMaterialQueryHelperServiceSdkImpl implements IRouteMaterialQueryHelperServiceSdk {

    /**
     * One service object per wrapper, built together with the wrapper.
     */
    private final RouteMaterialQueryHelperServiceImpl routeMaterialQueryHelperService = new RouteMaterialQueryHelperServiceImpl();

    @Override
    public Map<Object, DynamicObject> queryRouteMaterialCacheBySet(Set<Object> idSet) {
        return routeMaterialQueryHelperService.queryRouteMaterialCacheBySet(idSet);
    }

    @Override
    public DynamicObject queryRouteMaterialCacheById(Object id) {
        return routeMaterialQueryHelperService.queryRouteMaterialCacheById(id);
    }

    @Override
    public DynamicObject queryRouteMaterialCacheByBom(Long bomID, Long routID) {
        // bomID and routID are both Long, so their order here must match the service signature; a
        // swap would still compile.
        return routeMaterialQueryHelperService.queryRouteMaterialCacheByBom(bomID, routID);
    }

    @Override
    public DynamicObject queryRouteMaterialCacheByQFilter(QFilter[] filters) {
        return routeMaterialQueryHelperService.queryRouteMaterialCacheByQFilter(filters);
    }
}
