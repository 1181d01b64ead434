/*
 * Service interface for engineering change estimate runs; ECNEstimateServiceImpl implements it.
 */
package kd.mmc.pdm.mservice;

import java.util.Map;

public interface IECNEstimateService {
    String startEcnEstimate(Long planSchemeOrgId, Long changeBillId, String effnumber, String changeBillEntryId);

    String getEcnEstimateLogStatus(String runLogNumber);

    Map<String, Object> createRunLog(Long orgId);

    Map<String, Object> execute(Long orgId);

    Map<String, Object> execute(Long orgId, Long runLogId);
}
