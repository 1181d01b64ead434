/* Stand-in for the ERP platform's asynchronous operation rule action: fills in the service call for the operated bills. */
package kd.bos.entity.operate.bizrule.asyncbizrule;

import kd.bos.dataentity.entity.DynamicObject;

public abstract class AbstractAsyncOpBizRuleAction {
    public abstract void setMServiceParam(AsyncOpBizRuleServiceMsgInfo serviceMessageInfo, DynamicObject[] dataEntities);
}
