/*
 * Service interface for BOM look-ups across applications; BomQueryHelperServiceImpl implements it.
 */
package kd.mmc.pdm.mservice;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public interface IBomQueryHelperService {
    /**
     * Results are keyed by the same Object ids passed in idSet.
     */
    Map<Object, DynamicObject> queryBomCacheBySet(Set<Object> idSet);

    DynamicObject queryBomCacheById(Object id);

    /**
     * The three queryBomCacheByMaterial overloads share their leading parameters; each longer one
     * adds a single argument, first auxproperty, then configuredcodeID.
     */
    DynamicObject queryBomCacheByMaterial(DynamicObject material, Long orgID, DynamicObject manuversion, Set<Long> bomTypeIDSet, Date expendbomtime, String selectProperties, String orderByStr);

    DynamicObject queryBomCacheByQFilter(QFilter[] filters);

    /**
     * Unlike queryBomCacheBySet, this takes and keys by BOM entry ids held as Long.
     */
    Map<Long, DynamicObject> queryBomEntryBySet(Set<Long> bomentryIDSet);

    DynamicObject queryBomCacheByMaterial(DynamicObject material, Long orgID, DynamicObject manuversion, Set<Long> bomTypeIDSet, Date expendbomtime, String selectProperties, String orderByStr, DynamicObject auxproperty);

    DynamicObject queryBomCacheByMaterial(DynamicObject material, Long orgID, DynamicObject manuversion, Set<Long> bomTypeIDSet, Date expendbomtime, String selectProperties, String orderByStr, DynamicObject auxproperty, Long configuredcodeID);

    /**
     * The longest lookup; the overload below takes the same arguments plus bomreplaceid at the
     * end.
     */
    DynamicObject getBomFromCache(DynamicObject material, Long orgID, DynamicObject manuversion, Set<Long> bomTypeIDSet, DynamicObject auxproperty, Long configuredcodeID, DynamicObject requireType, DynamicObject wbs, DynamicObject project, DynamicObject track, Date expendbomtime, String selectProperties, String orderByStr);

    DynamicObject getBomFromCache(DynamicObject material, Long orgID, DynamicObject manuversion, Set<Long> bomTypeIDSet, DynamicObject auxproperty, Long configuredcodeID, DynamicObject requireType, DynamicObject wbs, DynamicObject project, DynamicObject track, Date expendbomtime, String selectProperties, String orderByStr, Long bomreplaceid);

    /**
     * One call covers many lookups: each map in batchParams is one request, while selectProperties
     * and orderByStr apply to all of them.
     */
    Map<String, Object> getBomsFromCacheBatch(List<Map<String, Object>> batchParams, String selectProperties, String orderByStr);
}
