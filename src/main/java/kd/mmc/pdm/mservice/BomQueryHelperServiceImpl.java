/*
 * Exposes BOM lookups as a service by forwarding every call unchanged to static BomQueryHelper
 * methods, and it holds no state of its own. The overloads differ only in how many matching
 * criteria they pass through: aux property, configured code, requirement type, WBS, project, track
 * and replacement id. Only the batch method adds logic of its own. It turns the helper's result,
 * or any exception, into a status map instead of letting the exception escape.
 */
package kd.mmc.pdm.mservice;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.mmc.fmm.business.query.helper.BomQueryHelper;

/**
 * BOM Query Helper Service Implementation
 * 
 * Delegates all queries to BomQueryHelper.
 */
public class BomQueryHelperServiceImpl implements IBomQueryHelperService {

    @Override
    public Map<Object, DynamicObject> queryBomCacheBySet(Set<Object> idSet) {
        // Whatever the helper returns for this set is handed back as is, with no filtering or
        // copying here; callers get the helper's behaviour for empty or null sets.
        return BomQueryHelper.getDataCacheBySet(idSet);
    }

    @Override
    public DynamicObject queryBomCacheById(Object id) {
        return BomQueryHelper.getDataCacheByID(id);
    }
   
    @Override
    public DynamicObject queryBomCacheByMaterial(DynamicObject material, Long orgID,
            DynamicObject manuversion, Set<Long> bomTypeIDSet, Date expendbomtime, String selectProperties,
            String orderByStr){
        // Each queryBomCacheByMaterial overload maps one-to-one onto a getBomFromCache overload
        // with the same argument order, so adding a criterion here needs a matching helper
        // overload.
        return BomQueryHelper.getBomFromCache(material, orgID, manuversion, bomTypeIDSet, expendbomtime, selectProperties, orderByStr);
    }

    @Override
    public DynamicObject queryBomCacheByQFilter(QFilter[] filters){
        return BomQueryHelper.getSingleDataCacheByQFilter(filters);
        
    }
    
    @Override
    public Map<Long, DynamicObject> queryBomEntryBySet(Set<Long> bomentryIDSet) {
        // Entries are keyed by Long entry id, while the header lookup by set is keyed by Object.
        return BomQueryHelper.getBomEntryFromCache(bomentryIDSet);
    }

    @Override
    public DynamicObject queryBomCacheByMaterial(DynamicObject material, Long orgID, 
            DynamicObject manuversion, Set<Long> bomTypeIDSet, Date expendbomtime, 
            String selectProperties, String orderByStr, DynamicObject auxproperty){
        return BomQueryHelper.getBomFromCache(material, orgID, manuversion, 
            bomTypeIDSet, expendbomtime, selectProperties, orderByStr, auxproperty);
    }

    @Override
    public DynamicObject queryBomCacheByMaterial(DynamicObject material, Long orgID, 
            DynamicObject manuversion, Set<Long> bomTypeIDSet, Date expendbomtime, 
            String selectProperties, String orderByStr, DynamicObject auxproperty, Long configuredcodeID){
        return BomQueryHelper.getBomFromCache(material, orgID, manuversion, 
            bomTypeIDSet, expendbomtime, selectProperties, orderByStr, auxproperty, configuredcodeID);
    }
    
    @Override
    public DynamicObject getBomFromCache(DynamicObject material,Long orgID,DynamicObject manuversion,
	Set<Long> bomTypeIDSet,DynamicObject auxproperty,Long configuredcodeID,DynamicObject requireType,
	DynamicObject wbs,DynamicObject project,DynamicObject track,Date expendbomtime,String selectProperties,
	String orderByStr){
	// Argument order differs from queryBomCacheByMaterial: auxproperty and configuredcodeID come
	// before expendbomtime here, so reordering parameters while editing would silently pass values
	// into the wrong slots.
	return BomQueryHelper.getBomFromCache(material, orgID, manuversion, bomTypeIDSet, auxproperty, 
			configuredcodeID, requireType, wbs, project, track, expendbomtime, selectProperties, orderByStr);
	}

	@Override
	public DynamicObject getBomFromCache(DynamicObject material,Long orgID, DynamicObject manuversion,
	Set<Long> bomTypeIDSet, DynamicObject auxproperty, Long configuredcodeID,
	DynamicObject requireType, DynamicObject wbs,DynamicObject project,DynamicObject track,
	Date expendbomtime, String selectProperties, String orderByStr,Long bomreplaceid){
	return BomQueryHelper.getBomFromCache(material, orgID, manuversion, bomTypeIDSet, auxproperty, 
			configuredcodeID, requireType, wbs, project, track, expendbomtime, selectProperties, orderByStr,bomreplaceid);
	}

    // 批量获取BOM数据
    @Override
    public Map<String, Object> getBomsFromCacheBatch(List<Map<String, Object>> batchParams, String selectProperties, String orderByStr) {
        // A null or empty batch never reaches the helper but still reports "success" with an empty
        // list, so callers can read "data" the same way in every success case.
        if (batchParams == null || batchParams.isEmpty()) {
            Map<String, Object> response = new HashMap<>();
            response.put("status", "success");
            response.put("data", Collections.emptyList());
            return response;
        }

        try {            
            // 1. 调用实际的批量获取BOM数据方法
            List<DynamicObject> boms = BomQueryHelper.getBomFromCacheBatch(batchParams, selectProperties, orderByStr);
            // 2. 构建成功响应
            Map<String, Object> response = new HashMap<>();
            response.put("status", "success");
            response.put("data", boms);
            return response;

        } catch (Exception e) {
            // 3. 构建错误响应
            Map<String, Object> errorResponse = new HashMap<>();
            // The exception message fills the {0} of the localized template; the error map carries
            // "status" and "message" but no "data" key, so callers must check status before
            // reading data.
            String errorMessage = ResManager.loadKDString("批量查询BOM时发生未知系统错误: {0}", "BomQueryHelperServiceImpl_0", "mmc-pdm-mservice", e.getMessage());
            errorResponse.put("status", "error");
            errorResponse.put("message", errorMessage);
            return errorResponse;
        }
    }
}
