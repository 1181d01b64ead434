/*
 * Starts an engineering change estimate for a change bill: the entries of the ECO BOMs on the
 * bill's change rows (only on the given row when a change bill entry id is passed) are cached for a
 * new run log of the scheme organization, the run log is executed through IECNEstimateService, and
 * its number is answered, which getEcnEstimateLogStatus takes. Failures of the service throw.
 */
package kd.mmc.pdm.business.ecoplatform.estimate;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.mmc.pdm.business.ecoplatform.estimate.step.EstimateUtils;
import kd.mmc.pdm.common.util.ConvertUtils;

public class EstimateStartBusiness {

    /**
     * effnumber is not needed to start a run.
     */
    public String start(Long planSchemeOrgId, Long changeBillId, String effnumber, String changeBillEntryId) {
        QFilter filter = new QFilter("id", QCP.equals, changeBillId);
        if (StringUtils.isNotBlank(changeBillEntryId)) {
            filter.and(new QFilter("pentry.id", QCP.equals, changeBillEntryId));
        }
        Set<Object> ecoBomIds = new HashSet<>();
        for (DynamicObject row : QueryServiceHelper.query("pdm_bom_eco", "pentry.ecobomid ecobomid", filter.toArray())) {
            ecoBomIds.add(row.get("ecobomid"));
        }
        List<Long> ecoBomEntryIds = new ArrayList<>();
        QFilter[] filters = {new QFilter("id", QCP.in, ecoBomIds), new QFilter("entry.id", QCP.large_than, 0L)};
        for (DynamicObject row : QueryServiceHelper.query("pdm_ecobom", "entry.id entryid", filters)) {
            ecoBomEntryIds.add(row.getLong("entryid"));
        }
        if (ecoBomEntryIds.isEmpty()) {
            throw new KDBizException(ResManager.loadKDString("工程变更单“{0}”没有可评估的工程变更BOM分录。", "EstimateStartBusiness_0", "mmc-pdm-mservice", String.valueOf(changeBillId)));
        }

        Long runLogId = ConvertUtils.toLong(invoke("createRunLog", planSchemeOrgId).get("data"));
        EstimateUtils.putCache(EstimateUtils.genRedisEcoBomEntryIdKey(runLogId), SerializationUtils.toJsonString(ecoBomEntryIds));
        invoke("execute", planSchemeOrgId, runLogId);
        return QueryServiceHelper.queryOne("mrp_caculate_log", "number", new QFilter("id", QCP.equals, runLogId).toArray()).getString("number");
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> invoke(String method, Object... args) {
        Map<String, Object> result = (Map<String, Object>) DispatchServiceHelper.invokeBizService("mmc", "pdm", "IECNEstimateService", method, args);
        if (!ConvertUtils.toBoolean(result.get("status"))) {
            throw new KDBizException(ConvertUtils.toString(result.get("message")));
        }
        return result;
    }
}
