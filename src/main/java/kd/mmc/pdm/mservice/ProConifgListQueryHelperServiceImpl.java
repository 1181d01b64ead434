/*
 * Exposes product configuration queries to other applications by forwarding each call to a
 * business singleton. Product lists and feature-based lookups go to the list business, feature
 * lists go to the feature business, and work-order BOM lookups go to the work-order business.
 * Batch lookups and cache clearing go to the batch business. Only the product list by config id
 * does extra work: it synchronizes history data first.
 */
package kd.mmc.pdm.mservice;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

import kd.bd.mpdm.mservice.excutesql.ExcuteSQLMPDMGenLanguageSynHistory;
import kd.mmc.pdm.business.proconfig.proconfiglist.BatchProConfigFeatureListBusiness;
import kd.mmc.pdm.business.proconfig.proconfiglist.ProConfigSearchForWorkOrderBuniesss;
import kd.mmc.pdm.business.proconfig.proconfiglist.ProductConifgFeatureListBusiness;
import kd.mmc.pdm.business.proconfig.proconfiglist.ProductConifgListBusiness;

/**
 * <pre>
 * 产品配置树查询跨应用Helper服务接口实现类
 * </pre>
 *
 */
public class ProConifgListQueryHelperServiceImpl implements ProConifgListQueryHelperService {


    /**
     * The four business objects come from their getInstance accessors when the service is
     * constructed and are held for its lifetime.
     */
    private ProductConifgListBusiness productConfigListBusiness = ProductConifgListBusiness.getInstance();

    private ProductConifgFeatureListBusiness featureListBusiness = ProductConifgFeatureListBusiness.getInstance();

    private ProConfigSearchForWorkOrderBuniesss workOrderBusiness = ProConfigSearchForWorkOrderBuniesss.getInstance();

    private BatchProConfigFeatureListBusiness batchBusiness = BatchProConfigFeatureListBusiness.getInstance();

    @Override
    public JSONObject getJsonProductListByConfigId(List<Long> configCodeList) {
        //同步数据
        ExcuteSQLMPDMGenLanguageSynHistory.synHistoryData();
        // The history synchronization runs on every call, before the configuration list is
        // queried.
        return productConfigListBusiness.getJsonProdConfigList(configCodeList);
    }

    @Override
    public Map<String, Object> getJsonProdConfigFeatureList(boolean isPricerelation,
                                                            List<Long> configCodeList) {
        return featureListBusiness.getJsonProdConfigFeatureList(isPricerelation, configCodeList);
    }

    @Override
    public JSONObject getProdConfigListByFeature(String params) {
        return productConfigListBusiness.getProdConfigListByFeature(params);
    }

    @Override
    public JSONObject getConfigBomForWorkOrder(String params) {
        return workOrderBusiness.getConfigBomForWorkOrder(params);
    }

    @Override
    public JSONObject getBatchProdConfigListByFeature(String params) {
        return batchBusiness.getBatchProdConfigListByFeature(params);
    }

    @Override
    public JSONObject getBatchProdConfigListByVarMat(String params) {
        return batchBusiness.getBatchProdConfigListByVarMat(params);
    }


    @Override
    public void clearConfigBomExpandCache(String params) {
         // Clearing is delegated to the batch business's Redis cache clear with the caller's
         // parameter string unchanged; nothing is returned.
         batchBusiness.clearRedisCache(params);
    }
}
