/*
 * Sets or clears the replace group number (entryreplacegroup) and replace plan (replaceplan,
 * entity mpdm_replaceplan) on the named entries of one manufacturing BOM (pdm_mftbom) and saves
 * it. updateType "add" sets both fields, "delete" clears them; anything else, like an unknown BOM,
 * answers status false. The answer holds "status", "message" and, on success, "data": the ids of
 * the entries updated.
 */
package kd.mmc.pdm.mservice;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.mmc.pdm.ResponseUtils;
import kd.mmc.pdm.common.util.ConvertUtils;

public class UpdateBomReplacePlanServiceImpl {

    private static final String APPNUM = "mmc-pdm-mservice";

    public JSONObject updateBom(Long bomId, Set<Long> bomEntryIdSet, String replaceGroupNo,
                                Long replacePlanId, String updateType) {
        boolean add = "add".equals(updateType);
        if (!add && !"delete".equals(updateType)) {
            return new JSONObject(ResponseUtils.fail(ResManager.loadKDString("“更新类型={0}”不符合传递要求：只允许传入[add, delete]。",
                    "UpdateBomReplacePlanServiceImpl_0", APPNUM, updateType)));
        }
        DynamicObject bom = BusinessDataServiceHelper.loadSingle(bomId, "pdm_mftbom");
        if (bom == null) {
            return new JSONObject(ResponseUtils.fail(ResManager.loadKDString("系统中不存在“ID={0}”的BOM。",
                    "UpdateBomReplacePlanServiceImpl_1", APPNUM, String.valueOf(bomId))));
        }
        DynamicObject replacePlan = add ? BusinessDataServiceHelper.loadSingle(replacePlanId, "mpdm_replaceplan") : null;
        List<Long> updated = new ArrayList<>();
        for (DynamicObject entry : bom.getDynamicObjectCollection("entry")) {
            Long entryId = ConvertUtils.toLong(entry.getPkValue());
            if (bomEntryIdSet.contains(entryId)) {
                entry.set("entryreplacegroup", add ? replaceGroupNo : "");
                entry.set("replaceplan", replacePlan);
                updated.add(entryId);
            }
        }
        SaveServiceHelper.save(new DynamicObject[] {bom});
        return new JSONObject(ResponseUtils.success(updated));
    }
}
