/*
 * Exposes process route lookups to other applications by forwarding each call to
 * ProcessRouteQueryHelper. Lookups can be made by id set, single id, filter array, material and
 * organization, or a batch of materials. Only queryProcessRouteMap adds logic of its own: it
 * reduces the helper's map of candidate routes to a single route.
 */
package kd.mmc.pdm.mservice;

import com.alibaba.fastjson.JSONArray;

import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.mmc.fmm.business.query.helper.ProcessRouteQueryHelper;

/**
 * <pre>
 * 工艺路线查询跨应用Helper服务接口实现类
 * </pre>
 *
 */
public class ProcessRouteQueryHelperServiceImpl implements IProcessRouteQueryHelperService {

	@Override
	public Map<Object, DynamicObject> queryProcessRouteCacheBySet(Set<Object> idSet) {
		return ProcessRouteQueryHelper.getDataCacheBySet(idSet);
	}

	@Override
	public DynamicObject queryProcessRouteCacheById(Object id) {
		return ProcessRouteQueryHelper.getDataCacheByID(id);
	}

	@Override
	public DynamicObject queryProcessRouteCacheByMaterial(DynamicObject mftmaterial, DynamicObject org) {
		return ProcessRouteQueryHelper.getRouteFromCache(mftmaterial, org);
	}

	@Override
	public DynamicObject queryProcessRouteCacheByQFilter(QFilter[] filters) {
		return ProcessRouteQueryHelper.getSingleDataCacheByQFilter(filters);
	}

	@Override
	public DynamicObject queryProcessRouteMap(DynamicObject mftmaterial,
											  DynamicObject org,
											  DynamicObject manuversion,
											  DynamicObject auxproperty,
											  DynamicObject requireType,
											  DynamicObject wbs,
											  DynamicObject project,
											  DynamicObject track,
											  String selectProperties) {

		Map<Object, DynamicObject> routeMaps =  ProcessRouteQueryHelper.queryProcessRouteMap(mftmaterial, org, manuversion, auxproperty, requireType, wbs, project, track, selectProperties);

		// Stays null when the helper returns a null or empty map.
		DynamicObject route = null;
		if(routeMaps != null && !routeMaps.isEmpty()){
			// Each entry overwrites route, so the result is the last value in the map's iteration
			// order. With several candidates, which one that is depends on the map the helper
			// returns.
			for(Map.Entry<Object, DynamicObject> routes : routeMaps.entrySet()){
				route = routes.getValue();
			}
		}
		return route;
	}


	@Override
	public Map<String , Map<Object, DynamicObject>> queryProcessRouteMapBatch(JSONArray matsinfo, String selectProperties){
		// Materials are passed as a JSON array; the result is keyed by a string per material, each
		// holding its own route map.
		return  ProcessRouteQueryHelper.queryProcessRouteMapBatch(matsinfo, selectProperties);
	}

	@Override
	public Map<Long , Map<Object, DynamicObject>> queryProcessBatchRouteCacheByMaterial(Set<Long> materialids, DynamicObject org, String selectProperties){
		// The result is keyed by material id, each id mapping to a route map looked up with the
		// given organization and selected properties.
		return ProcessRouteQueryHelper.queryRouteMapBatchFromCache(materialids, org, selectProperties) ;
	}



}
