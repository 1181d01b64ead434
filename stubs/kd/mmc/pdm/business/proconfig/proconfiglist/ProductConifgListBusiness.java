/*
 * Stand-in for the product configurator's configuration list business. The real configurator
 * (feature rules, option trees, pricing) would outgrow all its callers in this module, so these
 * stand-ins answer from the configured codes in the store (mpdm_configuredcode): a code's material,
 * its feature values and its configured BOM lines. Answers take the configurator JSON form
 * {"success": true, "msg": "", "data": {"<code id>": ...}}.
 */
package kd.mmc.pdm.business.proconfig.proconfiglist;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.mmc.pdm.business.mftbom.bomsearch.Helper.BomForwardSearchBusinessParam;

public class ProductConifgListBusiness {
    private static final ProductConifgListBusiness INSTANCE = new ProductConifgListBusiness();

    public static ProductConifgListBusiness getInstance() {
        return INSTANCE;
    }

    /**
     * data: per code id {"number", "materialid", "materialnumber", "features": {feature: value}}.
     */
    public JSONObject getJsonProdConfigList(List<Long> configCodeList) {
        JSONObject data = new JSONObject(true);
        for (DynamicObject code : codes(new QFilter("id", QCP.in, configCodeList))) {
            JSONObject item = new JSONObject(true);
            item.put("number", code.getString("number"));
            item.put("materialid", code.getLong("material"));
            item.put("materialnumber", code.getString("material.number"));
            item.put("features", features(code, false));
            data.put(code.getString("id"), item);
        }
        return answer(data);
    }

    public JSONObject getProdConfigListByFeature(String params) {
        return getProdConfigListByFeature(params, null);
    }

    /**
     * The configured BOM rows of params' "configCodeList" (a JSON list of code ids) for "num" products.
     */
    public JSONObject getProdConfigListByFeature(String params, BomForwardSearchBusinessParam param) {
        JSONObject json = JSON.parseObject(params);
        return bomRows(new QFilter("id", QCP.in, json.getJSONArray("configCodeList")), json.getBigDecimal("num"));
    }

    static DynamicObject[] codes(QFilter filter) {
        return BusinessDataServiceHelper.load("mpdm_configuredcode", "id", new QFilter[] {filter});
    }

    /**
     * feature -> value of the code, only the price-related ones when priceOnly.
     */
    static JSONObject features(DynamicObject code, boolean priceOnly) {
        JSONObject features = new JSONObject(true);
        for (DynamicObject entry : code.getDynamicObjectCollection("featureentry")) {
            if (!priceOnly || entry.getBoolean("ispricerelation")) {
                features.put(entry.getString("feature"), entry.getString("featurevalue"));
            }
        }
        return features;
    }

    /**
     * data: per matching code id its configured BOM lines as first-level forward-search rows (materialid is
     * the code's material, the parent; entrymaterialId and unit repeat the line's material and unit); commonused
     * is num x numerator / denominator for a variable (A) quantity, numerator / denominator for a fixed one.
     */
    static JSONObject bomRows(QFilter filter, BigDecimal num) {
        JSONObject data = new JSONObject(true);
        for (DynamicObject code : codes(filter)) {
            JSONArray rows = new JSONArray();
            for (DynamicObject line : code.getDynamicObjectCollection("bomentry")) {
                BigDecimal numerator = line.getBigDecimal("entryqtynumerator");
                BigDecimal denominator = line.getBigDecimal("entryqtydenominator");
                BigDecimal qty = "A".equals(line.getString("entryqtytype")) && num != null ? numerator.multiply(num) : numerator;
                JSONObject row = new JSONObject(true);
                row.put("level", "1");
                row.put("materialid", code.getLong("material"));
                row.put("entrymaterial", line.getLong("entrymaterial"));
                row.put("entrymaterialId", line.getLong("entrymaterial"));
                row.put("entryunit", line.getLong("entryunit"));
                row.put("unit", line.getLong("entryunit"));
                row.put("entryqtytype", line.getString("entryqtytype"));
                row.put("entryqtynumerator", numerator);
                row.put("entryqtydenominator", denominator);
                row.put("commonused", denominator.signum() == 0 ? BigDecimal.ZERO : qty.divide(denominator, 10, RoundingMode.HALF_UP));
                rows.add(row);
            }
            data.put(code.getString("id"), rows);
        }
        return answer(data);
    }

    static JSONObject answer(JSONObject data) {
        JSONObject answer = new JSONObject(true);
        answer.put("success", true);
        answer.put("msg", "");
        answer.put("data", data);
        return answer;
    }
}
