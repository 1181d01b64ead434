/* Stand-in for the ERP platform's asynchronous rule message: which service of which app to run, with what parameters. */
package kd.bos.entity.operate.bizrule.asyncbizrule;

import java.util.List;

public class AsyncOpBizRuleServiceMsgInfo {
    private String appId;
    private String serviceClassName;
    private List<AsyncServiceParam> mServiceParam;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getServiceClassName() {
        return serviceClassName;
    }

    public void setServiceClassName(String serviceClassName) {
        this.serviceClassName = serviceClassName;
    }

    public List<AsyncServiceParam> getMServiceParam() {
        return mServiceParam;
    }

    public void setMServiceParam(List<AsyncServiceParam> mServiceParam) {
        this.mServiceParam = mServiceParam;
    }
}
