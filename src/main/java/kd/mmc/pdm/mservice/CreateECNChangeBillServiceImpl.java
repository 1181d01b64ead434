/*
 * Creates an engineering change (ECN) bill from a JSON string by handing it to
 * EcoChangeBillCreateBusiness, whose JSON answer (status, msg, data) is returned as is.
 */
package kd.mmc.pdm.mservice;

import com.alibaba.fastjson.JSONObject;

import kd.mmc.pdm.business.ecoplatform.EcoChangeBillCreateBusiness;

public class CreateECNChangeBillServiceImpl {

    public JSONObject createBill(String params) {
        return new EcoChangeBillCreateBusiness().createBill(params);
    }
}
