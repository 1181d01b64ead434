/*
 * Stand-in for the MRP engine's calculation service, reached by dispatch as IMRPCalcRuntimeService.
 * The engine is not rebuilt: a started run only marks its run log calculated.
 */
package kd.mpscmm.msplan.mservice;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class MRPCalcRuntimeServiceImpl {

    /**
     * Sets calculatestatus of run log runLogId (entity logEntity) from "D" (not calculated) to "C" (calculated).
     */
    public void startCalc(Long runLogId, Object unused, Long orgId, String orgName, String runMode,
            String runModeName, String logEntity) {
        DynamicObject log = BusinessDataServiceHelper.loadSingle(runLogId, logEntity);
        log.set("calculatestatus", "C");
        SaveServiceHelper.save(new DynamicObject[] {log});
    }
}
