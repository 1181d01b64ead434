/*
 * Implements the process route query SDK by forwarding each call to one
 * ProcessRouteQueryHelperServiceImpl and returning its result unchanged. Lookups can be made by id
 * set, single id, material and org, filter array, or a full set of route keys. The batch forms
 * return maps keyed by string or by material id, and the service builds these maps entirely.
 */
package kd.mmc.pdm.mservice.sdk.impl;

import com.alibaba.fastjson.JSONArray;

import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.mmc.pdm.mservice.ProcessRouteQueryHelperServiceImpl;
import kd.sdk.mmc.pdm.IProcessRouteQueryHelperServiceSdk;

public class ProcessRouteQueryHelperServiceSdkImpl implements IProcessRouteQueryHelperServiceSdk {

    /**
     * Created with the wrapper and used by every method. The wrapper adds no caching or checks of
     * its own.
     */
    private final ProcessRouteQueryHelperServiceImpl processRouteQueryHelperService = new ProcessRouteQueryHelperServiceImpl();

    @Override
    public Map<Object, DynamicObject> queryProcessRouteCacheBySet(Set<Object> idSet) {
        return processRouteQueryHelperService.queryProcessRouteCacheBySet(idSet);
    }

    @Override
    public DynamicObject queryProcessRouteCacheById(Object id) {
        return processRouteQueryHelperService.queryProcessRouteCacheById(id);
    }

    @Override
    public DynamicObject queryProcessRouteCacheByMaterial(DynamicObject mftmaterial, DynamicObject org) {
        return processRouteQueryHelperService.queryProcessRouteCacheByMaterial(mftmaterial,org);
    }

    @Override
    public DynamicObject queryProcessRouteCacheByQFilter(QFilter[] filters) {
        return processRouteQueryHelperService.queryProcessRouteCacheByQFilter(filters);
    }

    @Override
    public DynamicObject queryProcessRouteMap(DynamicObject mftmaterial, DynamicObject org, DynamicObject manuversion, DynamicObject auxproperty, DynamicObject requireType, DynamicObject wbs, DynamicObject project, DynamicObject track, String selectProperties) {
        // The nine arguments are passed in the same order. Most of them are DynamicObject, so
        // swapping two would still compile but would query on the wrong key.
        return processRouteQueryHelperService.queryProcessRouteMap(mftmaterial, org, manuversion, auxproperty, requireType, wbs, project, track, selectProperties);
    }

    @Override
    public Map<String, Map<Object, DynamicObject>> queryProcessRouteMapBatch(JSONArray matsinfo, String selectProperties) {
        // matsinfo is a fastjson JSONArray passed on as given; it is not parsed here.
        return processRouteQueryHelperService.queryProcessRouteMapBatch(matsinfo, selectProperties);
    }

    @Override
    public Map<Long, Map<Object, DynamicObject>> queryProcessBatchRouteCacheByMaterial(Set<Long> materialids, DynamicObject org, String selectProperties) {
        return processRouteQueryHelperService.queryProcessBatchRouteCacheByMaterial(materialids, org, selectProperties);
    }
}
