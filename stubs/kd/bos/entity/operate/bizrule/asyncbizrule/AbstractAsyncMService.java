/* Stand-in for the ERP platform's asynchronous micro-service base: the host hands it its custom parameters, then runs execute. */
package kd.bos.entity.operate.bizrule.asyncbizrule;

import java.util.Map;

public abstract class AbstractAsyncMService {
    private Map<String, String> customParamMap;

    public abstract void execute();

    protected Map<String, String> getCustomParamMap() {
        return customParamMap;
    }

    public void setCustomParamMap(Map<String, String> customParamMap) {
        this.customParamMap = customParamMap;
    }
}
