/*
 * Creates an engineering change bill (pdm_bom_eco) from JSON, for the SDK slot and the Open API.
 * The JSON names the organization and the change rows by id:
 *   {"org": 3000000001, "pentry": [{"ecobomid": 3000000101, "ecotype": 3000000201}, ...]}
 * "org" is a bos_org id, "ecobomid" a pdm_ecobom id and "ecotype" a pdm_ecotype id. The bill is
 * saved with status A, a billno from the code rule and one pentry row per JSON row. The answer is
 * {"status": true, "msg": "", "data": <id of the new bill>}, or status false with the reason in "msg".
 */
package kd.mmc.pdm.business.ecoplatform;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.mmc.pdm.common.util.ConvertUtils;

public class EcoChangeBillCreateBusiness {
    private static final String APP = "mmc-pdm-mservice";

    public JSONObject createBill(String json) {
        try {
            JSONObject params = JSON.parseObject(json);
            Long orgId = ConvertUtils.toLong(params == null ? null : params.get("org"));
            if (orgId <= 0L) {
                return answer(false, ResManager.loadKDString("请在“org”中填写组织ID。", "EcoChangeBillCreateBusiness_1", APP), null);
            }
            DynamicObject org = BusinessDataServiceHelper.loadSingleFromCache(orgId, "bos_org");
            if (org == null) {
                return answer(false, ResManager.loadKDString("系统中不存在“ID”等于“{0}”的组织。", "EcoChangeBillCreateBusiness_2", APP, String.valueOf(orgId)), null);
            }
            JSONArray rows = params.getJSONArray("pentry");
            if (rows == null || rows.isEmpty()) {
                return answer(false, ResManager.loadKDString("请在“pentry”中至少填写一行工程变更BOM（ecobomid）和变更类型（ecotype）。", "EcoChangeBillCreateBusiness_3", APP), null);
            }
            DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("pdm_bom_eco");
            for (int i = 0; i < rows.size(); i++) {
                JSONObject row = rows.getJSONObject(i);
                DynamicObject ecoBom = BusinessDataServiceHelper.loadSingleFromCache(row.get("ecobomid"), "pdm_ecobom");
                if (ecoBom == null) {
                    return answer(false, ResManager.loadKDString("“pentry”第{0}行：系统中不存在“ID”等于“{1}”的工程变更BOM。", "EcoChangeBillCreateBusiness_4", APP, i + 1, row.get("ecobomid")), null);
                }
                DynamicObject ecoType = BusinessDataServiceHelper.loadSingleFromCache(row.get("ecotype"), "pdm_ecotype");
                if (ecoType == null) {
                    return answer(false, ResManager.loadKDString("“pentry”第{0}行：系统中不存在“ID”等于“{1}”的工程变更类型。", "EcoChangeBillCreateBusiness_5", APP, i + 1, row.get("ecotype")), null);
                }
                DynamicObject entry = bill.getDynamicObjectCollection("pentry").addNew();
                entry.set("ecobomid", ecoBom);
                entry.set("ecotype", ecoType);
            }
            bill.set("org", org);
            bill.set("status", "A");
            bill.set("billno", CodeRuleServiceHelper.getNumber("pdm_bom_eco", bill, String.valueOf(orgId)));
            SaveServiceHelper.save(new DynamicObject[] {bill});
            return answer(true, "", bill.getPkValue());
        } catch (JSONException e) {
            return answer(false, ResManager.loadKDString("工程变更单参数格式不正确：{0}", "EcoChangeBillCreateBusiness_0", APP, e.getMessage()), null);
        }
    }

    private static JSONObject answer(boolean status, String msg, Object data) {
        JSONObject result = new JSONObject();
        result.put("status", status);
        result.put("msg", msg);
        result.put("data", data);
        return result;
    }
}
