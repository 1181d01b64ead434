/*
 * SDK interface for setting or clearing a replace plan on BOM entries.
 */
package kd.sdk.mmc.pdm;

import com.alibaba.fastjson.JSONObject;

import java.util.Set;

public interface IUpdateBomReplacePlanSdk {
    JSONObject updateBom(Long bomId, Set<Long> bomEntryIdSet, String replaceGroupNo, Long replacePlanId, String updateType);
}
