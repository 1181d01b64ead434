/* Stand-in for the product configurator's batch configured BOM business: answers from configured codes in the store (see ProductConifgListBusiness), cached. */
package kd.mmc.pdm.business.proconfig.proconfiglist;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;

public class BatchProConfigFeatureListBusiness {
    private static final BatchProConfigFeatureListBusiness INSTANCE = new BatchProConfigFeatureListBusiness();

    public static BatchProConfigFeatureListBusiness getInstance() {
        return INSTANCE;
    }

    /**
     * The configured BOM rows of params' "configCodeList" (code ids) for "num" products; the answer is
     * kept in cache region "mmc-pdm-proconfig" under the params text until clearRedisCache(params).
     */
    public JSONObject getBatchProdConfigListByFeature(String params) {
        String cached = cache().get(params);
        if (cached != null) {
            return JSON.parseObject(cached);
        }
        JSONObject answer = ProductConifgListBusiness.getInstance().getProdConfigListByFeature(params);
        cache().put(params, answer.toJSONString());
        return answer;
    }

    /**
     * The configured BOM rows, for "num" products, of the codes whose material is in params' "varMatList" (variant material ids).
     */
    public JSONObject getBatchProdConfigListByVarMat(String params) {
        JSONObject json = JSON.parseObject(params);
        return ProductConifgListBusiness.bomRows(new QFilter("material", QCP.in, json.getJSONArray("varMatList")),
                json.getBigDecimal("num"));
    }

    public void clearRedisCache(String params) {
        cache().remove(params);
    }

    private static DistributeSessionlessCache cache() {
        return CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("mmc-pdm-proconfig");
    }
}
