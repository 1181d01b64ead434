/*
 * Sets up an asynchronous call to CalculatePendingQtyService in the pdm app for the bills in an
 * operation. setMServiceParam first uses getAllEcoBomEntryIds to collect the eco BOM entry ids
 * tied to bill entries that pass inCalculation. It then builds one AsyncServiceParam for each bill
 * that has such an entry. The full id set and the list of bill ids are sent only once, on the
 * first parameter.
 */
package kd.mmc.pdm.mservice.asyncbizrule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.bizrule.asyncbizrule.AbstractAsyncOpBizRuleAction;
import kd.bos.entity.operate.bizrule.asyncbizrule.AsyncOpBizRuleServiceMsgInfo;
import kd.bos.entity.operate.bizrule.asyncbizrule.AsyncServiceParam;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 重新计算等待确认中的修订数量-异步调用
 */
public class CalculatePendingQtyRuleAction extends AbstractAsyncOpBizRuleAction {
    private static final Log LOG = LogFactory.getLog(CalculatePendingQtyRuleAction.class);

    @Override
    public void setMServiceParam(AsyncOpBizRuleServiceMsgInfo serviceMessageInfo, DynamicObject[] dataEntities) {
        Set<Long> ecoBomEntryIds = getAllEcoBomEntryIds(dataEntities);
        LOG.info("[CalculatePendingQtyRuleAction] ecoBomEntryIds: {}", ecoBomEntryIds);

        // If no entry qualifies, or the queries find no rows, serviceMessageInfo is left untouched
        // and no call is set up.
        if (ecoBomEntryIds.isEmpty()) {
            return;
        }

        // flag marks the first qualifying bill. Only that bill's parameter gets a HashMap holding
        // orgId and the ids; later bills get the immutable Collections.emptyMap(). Example: bills
        // B1 and B2 qualify and B3 does not, so B1's map holds the data, B2's map is empty and B3
        // gets no parameter.
        boolean flag = true;
        List<AsyncServiceParam> serviceParamList = new ArrayList<>(10);
        for (DynamicObject dataEntity : dataEntities) {
            DynamicObjectCollection entryEntities = dataEntity.getDynamicObjectCollection("pentry");
            boolean anyMatch = entryEntities.stream().anyMatch(this::inCalculation);
            if (anyMatch) {
                AsyncServiceParam serviceParam = new AsyncServiceParam();
                serviceParam.setBillID(dataEntity.getPkValue());
                serviceParam.setOrgID(dataEntity.getLong("org_id"));
                serviceParam.setBillNo(dataEntity.getString("billno"));
                Map<String, String> customParams;
                if (flag) {
                    flag = false;
                    customParams = new HashMap<>(4);
                    customParams.put("orgId", dataEntity.getString("org_id"));
                    customParams.put("ecoBomEntryIds", SerializationUtils.toJsonString(ecoBomEntryIds));
                } else {
                    customParams = Collections.emptyMap();
                }
                serviceParam.setServiceParam(customParams);
                serviceParamList.add(serviceParam);
            }
        }
        List<Object> ecoIds = serviceParamList.stream().map(AsyncServiceParam::getBillID).collect(Collectors.toList());
        // Index 0 is the parameter built while flag was true, the only one with a HashMap, so the
        // put succeeds there. This step needs at least one qualifying bill. In the example, ecoIds
        // is [B1, B2], in loop order.
        serviceParamList.get(0).getServiceParam().put("ecoIds", SerializationUtils.toJsonString(ecoIds));

        serviceMessageInfo.setAppId("pdm");
        serviceMessageInfo.setServiceClassName("kd.mmc.pdm.mservice.CalculatePendingQtyService");
        serviceMessageInfo.setMServiceParam(serviceParamList);
    }

    /**
     * The same test selects bills in setMServiceParam and eco BOM ids in getAllEcoBomEntryIds,
     * which keeps the two in step.
     */
    private boolean inCalculation(DynamicObject dynamicObject) {
        return "B".equals(dynamicObject.getString("ecotype.pendingqtytype"));
    }

    /**
     * Runs two queries on pdm_ecobom. The first returns every entry of the headers referenced by
     * qualifying bill entries; the second returns other entries that share a non-blank entryrefno.
     * Example: header 100 has entry 1 with refno R1 and entry 2 with no refno, and another
     * header's entry 7 has refno R1 and status A, so the result is {1, 2, 7}.
     */
    private Set<Long> getAllEcoBomEntryIds(DynamicObject[] dataEntities) {
        Set<Long> ecoBomIds = Arrays.stream(dataEntities)
                .map(dynamicObject -> dynamicObject.getDynamicObjectCollection("pentry"))
                .flatMap(Collection::stream)
                .filter(this::inCalculation)
                .map(dynamicObject -> dynamicObject.getLong("ecobomid"))
                .collect(Collectors.toSet());

        Set<Long> ecoBomEntryIds = new HashSet<>(16);
        Set<String> associatedImplNos = new HashSet<>(16);

        String selectFields = "entry.id, entry.entryrefno";
        QFilter[] filters = new QFilter[]{
                new QFilter("id", "in", ecoBomIds)
        };
        try (DataSet dataSet = QueryServiceHelper.queryDataSet(getClass().getSimpleName(), "pdm_ecobom", selectFields, filters, null)) {
            for (Row row : dataSet) {
                ecoBomEntryIds.add(row.getLong(0));
                String associatedImplNo = row.getString(1);
                if (StringUtils.isNotBlank(associatedImplNo)) {
                    associatedImplNos.add(associatedImplNo);
                }
            }
        }

        // When there are no reference numbers, the second query is skipped.
        if (associatedImplNos.isEmpty()) {
            return ecoBomEntryIds;
        }

        // entries linked by reference number whose estimate status is A or B
        selectFields = "entry.id";
        filters = new QFilter[]{
                new QFilter("entry.entryrefno", "in", associatedImplNos),
                new QFilter("entry.estimatestatus", "in", new String[] {"A", "B"})
        };
        try (DataSet dataSet = QueryServiceHelper.queryDataSet(getClass().getSimpleName(), "pdm_ecobom", selectFields, filters, null)) {
            for (Row row : dataSet) {
                ecoBomEntryIds.add(row.getLong(0));
            }
        }

        return ecoBomEntryIds;
    }
}
