/*
 * Implements the SDK interface by forwarding each createBill call to a new
 * CreateECNChangeBillServiceImpl instance.
 */
package kd.mmc.pdm.mservice;

import com.alibaba.fastjson.JSONObject;

import kd.sdk.mmc.pdm.ICreateECNChangeBillSdk;

public class CreateECNChangeBillServiceSdkImpl implements ICreateECNChangeBillSdk {

    @Override
    public JSONObject createBill(String params) {
        return new CreateECNChangeBillServiceImpl().createBill(params);
    }

}
