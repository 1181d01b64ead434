/*
 * SDK interface for product configuration queries.
 */
package kd.sdk.mmc.pdm;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * Mirrors ProConifgListQueryHelperService method for method; only the declaration order differs,
 * with clearConfigBomExpandCache placed before the two batch methods.
 */
public interface ProConifgListQueryHelperServiceSdk {
    JSONObject getJsonProductListByConfigId(List<Long> configCodeList);

    Map<String, Object> getJsonProdConfigFeatureList(boolean isPricerelation, List<Long> configCodeList);

    JSONObject getProdConfigListByFeature(String params);

    JSONObject getConfigBomForWorkOrder(String params);

    /**
     * Takes its argument as a String like the feature queries, but returns nothing.
     */
    void clearConfigBomExpandCache(String params);

    JSONObject getBatchProdConfigListByFeature(String params);

    JSONObject getBatchProdConfigListByVarMat(String params);
}
