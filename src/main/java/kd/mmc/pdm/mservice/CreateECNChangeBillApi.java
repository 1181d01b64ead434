/*
 * Open API endpoint "pdm/createECNBill" that passes the raw JSON string to
 * EcoChangeBillCreateBusiness.createBill and converts its JSONObject answer. A false "status"
 * becomes a failure with code "001" and the "msg" text. Otherwise the result is a success carrying
 * "data" as a string.
 */
package kd.mmc.pdm.mservice;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.mmc.pdm.business.ecoplatform.EcoChangeBillCreateBusiness;

@ApiController(value = "pdm", desc = "工程变更单服务")
public class CreateECNChangeBillApi implements Serializable {
    
    
    @ApiPostMapping(value = "createECNBill", methodParamNames = {"params"})
    public CustomApiResult<String> createECNBill(@ApiParam("工程变更单参数JSON") String params) {
  
        JSONObject result = new EcoChangeBillCreateBusiness().createBill(params);
      
        if (!result.getBooleanValue("status")) { // 失败

            String msg = result.getString("msg");
            return CustomApiResult.fail("001", msg);

        } else {
            return CustomApiResult.success(result.getString("data"));
        }
    }
}
