/*
 * SDK interface for BOM look-ups by id, id set, filter, entry ids and material.
 */
package kd.sdk.mmc.pdm;

import java.util.Date;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 * BOMs and entries come back under different key types: queryBomCacheBySet keys its map by Object,
 * while queryBomEntryBySet takes and keys by Long.
 */
public interface IBomQueryHelperServiceSdk {
    Map<Object, DynamicObject> queryBomCacheBySet(Set<Object> idSet);

    DynamicObject queryBomCacheById(Object id);

    /**
     * First of three queryBomCacheByMaterial overloads. Each later one keeps these seven
     * parameters in the same order and appends one more: auxproperty, then configuredcodeID.
     */
    DynamicObject queryBomCacheByMaterial(DynamicObject material, Long orgID, DynamicObject manuversion, Set<Long> bomTypeIDSet, Date expendbomtime, String selectProperties, String orderByStr);

    DynamicObject queryBomCacheByQFilter(QFilter[] filters);

    Map<Long, DynamicObject> queryBomEntryBySet(Set<Long> bomentryIDSet);

    DynamicObject queryBomCacheByMaterial(DynamicObject material, Long orgID, DynamicObject manuversion, Set<Long> bomTypeIDSet, Date expendbomtime, String selectProperties, String orderByStr, DynamicObject auxproperty);

    DynamicObject queryBomCacheByMaterial(DynamicObject material, Long orgID, DynamicObject manuversion, Set<Long> bomTypeIDSet, Date expendbomtime, String selectProperties, String orderByStr, DynamicObject auxproperty, Long configuredcodeID);

    /**
     * Takes the matching dimensions first and expendbomtime, selectProperties and orderByStr last.
     * The overload below appends only bomreplaceid after them, so the two calls differ by that one
     * trailing Long.
     */
    DynamicObject getBomFromCache(DynamicObject material, Long orgID, DynamicObject manuversion, Set<Long> bomTypeIDSet, DynamicObject auxproperty, Long configuredcodeID, DynamicObject requireType, DynamicObject wbs, DynamicObject project, DynamicObject track, Date expendbomtime, String selectProperties, String orderByStr);

    DynamicObject getBomFromCache(DynamicObject material, Long orgID, DynamicObject manuversion, Set<Long> bomTypeIDSet, DynamicObject auxproperty, Long configuredcodeID, DynamicObject requireType, DynamicObject wbs, DynamicObject project, DynamicObject track, Date expendbomtime, String selectProperties, String orderByStr, Long bomreplaceid);
}
