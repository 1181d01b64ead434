/*
 * Implements the BOM query SDK interface by passing every call to one BomQueryHelperServiceImpl,
 * with the arguments unchanged and in the same order, and returning its result as is. The
 * overloads of queryBomCacheByMaterial and getBomFromCache differ only in the extra arguments they
 * forward, and each calls the matching overload on the service. No checks, caching or conversion
 * happen here, so null or empty arguments reach the service as given.
 */
package kd.mmc.pdm.mservice.sdk.impl;

import java.util.Date;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.mmc.pdm.mservice.BomQueryHelperServiceImpl;
import kd.sdk.mmc.pdm.IBomQueryHelperServiceSdk;

public class BomQueryHelperServiceSdkImpl implements IBomQueryHelperServiceSdk {

    /**
     * Created with this wrapper and never replaced. PdmAppStarter builds one wrapper at start, so
     * every BOM query made through the SDK slot uses this one service object.
     */
    private final BomQueryHelperServiceImpl bomQueryHelperService = new BomQueryHelperServiceImpl();

    @Override
    public Map<Object, DynamicObject> queryBomCacheBySet(Set<Object> idSet) {
        return bomQueryHelperService.queryBomCacheBySet(idSet);
    }

    @Override
    public DynamicObject queryBomCacheById(Object id) {
        return bomQueryHelperService.queryBomCacheById(id);
    }

    @Override
    public DynamicObject queryBomCacheByMaterial(DynamicObject material, Long orgID, DynamicObject manuversion, Set<Long> bomTypeIDSet, Date expendbomtime, String selectProperties, String orderByStr) {
        return bomQueryHelperService.queryBomCacheByMaterial(material,orgID,manuversion,bomTypeIDSet,expendbomtime,selectProperties,orderByStr);
    }

    @Override
    public DynamicObject queryBomCacheByQFilter(QFilter[] filters) {
        return bomQueryHelperService.queryBomCacheByQFilter(filters);
    }

    @Override
    public Map<Long, DynamicObject> queryBomEntryBySet(Set<Long> bomentryIDSet) {
        return bomQueryHelperService.queryBomEntryBySet(bomentryIDSet);
    }

    /**
     * Same as the seven-argument form, plus auxproperty, which is passed to the eight-argument
     * service overload.
     */
    @Override
    public DynamicObject queryBomCacheByMaterial(DynamicObject material, Long orgID, DynamicObject manuversion, Set<Long> bomTypeIDSet, Date expendbomtime, String selectProperties, String orderByStr, DynamicObject auxproperty) {
        return bomQueryHelperService.queryBomCacheByMaterial(material,orgID,manuversion,bomTypeIDSet,expendbomtime,selectProperties,orderByStr,auxproperty);
    }

    /**
     * Adds configuredcodeID after auxproperty. orgID and configuredcodeID are both Long, so
     * swapping them would still compile but would query on the wrong values.
     */
    @Override
    public DynamicObject queryBomCacheByMaterial(DynamicObject material, Long orgID, DynamicObject manuversion, Set<Long> bomTypeIDSet, Date expendbomtime, String selectProperties, String orderByStr, DynamicObject auxproperty, Long configuredcodeID) {
        return bomQueryHelperService.queryBomCacheByMaterial(material,orgID,manuversion,bomTypeIDSet,expendbomtime,selectProperties,orderByStr,auxproperty,configuredcodeID);
    }

    @Override
    public DynamicObject getBomFromCache(DynamicObject material, Long orgID, DynamicObject manuversion, Set<Long> bomTypeIDSet, DynamicObject auxproperty, Long configuredcodeID, DynamicObject requireType, DynamicObject wbs, DynamicObject project, DynamicObject track, Date expendbomtime, String selectProperties, String orderByStr) {
        return bomQueryHelperService.getBomFromCache(material,orgID,manuversion,bomTypeIDSet,auxproperty,configuredcodeID,requireType,wbs,project,track,expendbomtime,selectProperties,orderByStr);
    }

    /**
     * Identical to the previous getBomFromCache, except that it also forwards bomreplaceid as the
     * last argument.
     */
    @Override
    public DynamicObject getBomFromCache(DynamicObject material, Long orgID, DynamicObject manuversion, Set<Long> bomTypeIDSet, DynamicObject auxproperty, Long configuredcodeID, DynamicObject requireType, DynamicObject wbs, DynamicObject project, DynamicObject track, Date expendbomtime, String selectProperties, String orderByStr, Long bomreplaceid) {
        return bomQueryHelperService.getBomFromCache(material,orgID,manuversion,bomTypeIDSet,auxproperty,configuredcodeID,requireType,wbs,project,track,expendbomtime,selectProperties,orderByStr,bomreplaceid);
    }
}
