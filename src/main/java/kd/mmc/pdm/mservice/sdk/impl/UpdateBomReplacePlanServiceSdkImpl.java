/*
 * Implements the BOM replace plan SDK: updateBom forwards its five arguments to one
 * UpdateBomReplacePlanServiceImpl and returns the service's JSONObject unchanged.
 */
package kd.mmc.pdm.mservice.sdk.impl;

import com.alibaba.fastjson.JSONObject;

import java.util.Set;

import kd.mmc.pdm.mservice.UpdateBomReplacePlanServiceImpl;
import kd.sdk.mmc.pdm.IUpdateBomReplacePlanSdk;

public class UpdateBomReplacePlanServiceSdkImpl implements IUpdateBomReplacePlanSdk {

    private final UpdateBomReplacePlanServiceImpl updateBomReplacePlanService = new UpdateBomReplacePlanServiceImpl();
    @Override
    public JSONObject updateBom(Long bomId, Set<Long> bomEntryIdSet, String replaceGroupNo,
                                Long replacePlanId, String updateType){
        // bomId and replacePlanId are both Long, so their positions must stay as the service
        // expects; a swap would still compile.
        return updateBomReplacePlanService.updateBom( bomId,  bomEntryIdSet,  replaceGroupNo,
                replacePlanId,  updateType);
    }
}
