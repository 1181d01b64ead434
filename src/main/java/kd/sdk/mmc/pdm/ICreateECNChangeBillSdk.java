/*
 * SDK interface for creating an engineering change bill from JSON.
 */
package kd.sdk.mmc.pdm;

import com.alibaba.fastjson.JSONObject;

public interface ICreateECNChangeBillSdk {
    JSONObject createBill(String params);
}
