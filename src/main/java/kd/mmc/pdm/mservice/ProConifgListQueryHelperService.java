/*
 * Service interface for product configuration queries; ProConifgListQueryHelperServiceImpl
 * implements it.
 */
package kd.mmc.pdm.mservice;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * ProConifgListQueryHelperServiceSdk declares the same seven methods with the same signatures.
 * Five take a single String; four of those answer a fastjson JSONObject and
 * clearConfigBomExpandCache answers nothing.
 */
public interface ProConifgListQueryHelperService {
    JSONObject getJsonProductListByConfigId(List<Long> configCodeList);

    /**
     * This is the only method here whose answer is a plain Map rather than a JSONObject.
     */
    Map<String, Object> getJsonProdConfigFeatureList(boolean isPricerelation, List<Long> configCodeList);

    JSONObject getProdConfigListByFeature(String params);

    JSONObject getConfigBomForWorkOrder(String params);

    JSONObject getBatchProdConfigListByFeature(String params);

    JSONObject getBatchProdConfigListByVarMat(String params);

    void clearConfigBomExpandCache(String params);
}
