/* Stand-in for the product configurator's work-order configured BOM search: configured BOM lines of codes in the store (see ProductConifgListBusiness). */
package kd.mmc.pdm.business.proconfig.proconfiglist;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.mmc.pdm.business.mftbom.bomsearch.Helper.BomForwardSearchBusinessParam;

public class ProConfigSearchForWorkOrderBuniesss {
    private static final ProConfigSearchForWorkOrderBuniesss INSTANCE = new ProConfigSearchForWorkOrderBuniesss();

    public static ProConfigSearchForWorkOrderBuniesss getInstance() {
        return INSTANCE;
    }

    public JSONObject getConfigBomForWorkOrder(String params) {
        return getConfigBomForWorkOrder(params, null);
    }

    /**
     * The configured BOM rows, for "num" products, of the codes in params' "configCodeList", a JSON object
     * code id -> route id (the route does not change the configured lines here).
     */
    public JSONObject getConfigBomForWorkOrder(String params, BomForwardSearchBusinessParam param) {
        JSONObject json = JSON.parseObject(params);
        return ProductConifgListBusiness.bomRows(new QFilter("id", QCP.in, json.getJSONObject("configCodeList").keySet()),
                json.getBigDecimal("num"));
    }
}
