/*
 * Implements ProConifgListQueryHelperServiceSdk by handing each call to one
 * ProConifgListQueryHelperServiceImpl and returning its fastjson or map result unchanged. Most
 * methods take a single params string, which is passed on as given, so all parsing and checking of
 * it happens in the service.
 */
package kd.mmc.pdm.mservice.sdk.impl;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

import kd.mmc.pdm.mservice.ProConifgListQueryHelperServiceImpl;
import kd.sdk.mmc.pdm.ProConifgListQueryHelperServiceSdk;

public class ProConifgListQueryHelperServiceSdkImpl implements ProConifgListQueryHelperServiceSdk {
    /**
     * A single service object, created with the wrapper and shared by all its methods.
     */
    private final ProConifgListQueryHelperServiceImpl proConfigListQueryHelperService=new ProConifgListQueryHelperServiceImpl();

    @Override
    public JSONObject getJsonProductListByConfigId(List<Long> configCodeList) {
        return proConfigListQueryHelperService.getJsonProductListByConfigId(configCodeList);
    }

    @Override
    public Map<String, Object> getJsonProdConfigFeatureList(boolean isPricerelation, List<Long> configCodeList) {
        // isPricerelation and configCodeList are passed in the same order the service method
        // declares them.
        return proConfigListQueryHelperService.getJsonProdConfigFeatureList(isPricerelation, configCodeList);
    }

    @Override
    public JSONObject getProdConfigListByFeature(String params) {
        return proConfigListQueryHelperService.getProdConfigListByFeature(params);
    }

    @Override
    public JSONObject getConfigBomForWorkOrder(String params) {
        return proConfigListQueryHelperService.getConfigBomForWorkOrder(params);
    }

    @Override
    public void clearConfigBomExpandCache(String params) {
        // Returns nothing, so any effect of the clearing is left entirely to the service.
        proConfigListQueryHelperService.clearConfigBomExpandCache(params);
    }

    @Override
    public JSONObject getBatchProdConfigListByFeature(String params) {
        return proConfigListQueryHelperService.getBatchProdConfigListByFeature(params);
    }

    @Override
    public JSONObject getBatchProdConfigListByVarMat(String params) {
        return proConfigListQueryHelperService.getBatchProdConfigListByVarMat(params);
    }

}
