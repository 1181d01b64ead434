/* Stand-in for the ERP platform's asynchronous service parameter: one bill and its custom parameters. */
package kd.bos.entity.operate.bizrule.asyncbizrule;

import java.util.Map;

public class AsyncServiceParam {
    private Object billID;
    private Long orgID;
    private String billNo;
    private Map<String, String> serviceParam;

    public Object getBillID() {
        return billID;
    }

    public void setBillID(Object billID) {
        this.billID = billID;
    }

    public void setOrgID(Long orgID) {
        this.orgID = orgID;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public Map<String, String> getServiceParam() {
        return serviceParam;
    }

    public void setServiceParam(Map<String, String> serviceParam) {
        this.serviceParam = serviceParam;
    }
}
