/*
 * Starts and tracks engineering-change estimate runs for an organization. createRunLog validates
 * the organization, finds its single applicable estimate scheme definition and saves a submitted,
 * not-yet-calculated run log. execute repeats the organization and scheme lookups and sends the
 * calculation request for that log, so a run log must exist before the two-argument execute is
 * called. getEcnEstimateLogStatus reads the log's calculation status back by its number.
 * startEcnEstimate passes a change bill to the estimate start business.
 */
package kd.mmc.pdm.mservice;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDBizException;
import kd.bos.id.ID;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.mmc.fmm.common.util.CaptionUtils;
import kd.mmc.pdm.ResponseUtils;
import kd.mmc.pdm.business.ecoplatform.estimate.EstimateStartBusiness;
import kd.mmc.pdm.common.util.ConvertUtils;

public class ECNEstimateServiceImpl implements IECNEstimateService {

    @Override
    public String startEcnEstimate(Long planSchemeOrgId, Long changeBillId, String effnumber, String changeBillEntryId) {
        // A null or zero scheme organization id or change bill id returns null without starting
        // anything.
        if(planSchemeOrgId==null || planSchemeOrgId.equals(0L) || changeBillId==null || changeBillId.equals(0L)){
            return null;
        }
        // 发起工程变更评估，获取返回结果
        return new EstimateStartBusiness().start(planSchemeOrgId, changeBillId, effnumber, changeBillEntryId);
    }

    @Override
    public String getEcnEstimateLogStatus(String runLogNumber) {
        String entityId = "mrp_caculate_log";
        String selectFields = "calculatestatus";
        QFilter filter = new QFilter("number", QCP.equals, runLogNumber);
        // Stays empty when no log has the given number, so callers get an empty string rather than
        // null for an unknown run.
        String status = "";
        try (
                DataSet ds = QueryServiceHelper.queryDataSet(ECNEstimateServiceImpl.class.getName()+"_getEcnEstimateLogStatus", entityId, selectFields, new QFilter[] { filter }, "");
        ) {
            // Each matching row overwrites status, so if several logs share the number, the last
            // row read wins.
            while (ds.hasNext()) {
                status = ds.next().getString(selectFields);
            }
        }
        return status;
    }

    @Override
    public Map<String, Object> createRunLog(Long orgId) {
        // The id is normalized through ConvertUtils, and a non-positive result fails before any
        // database lookup.
        orgId = ConvertUtils.toLong(orgId);
        if(orgId <= 0L){
            return ResponseUtils.fail( ResManager.loadKDString("组织ID必须大于0。", "ECNEstimateServiceImpl_0", "mmc-pdm-mservice") );
        }

        DynamicObject org = loadOrg(orgId);
        if (org == null) {
            return ResponseUtils.fail(ResManager.loadKDString("系统中不存在“ID”等于“{0}”的组织。", "ECNEstimateServiceImpl_2", "mmc-pdm-mservice", String.valueOf(orgId)));
        }

        DynamicObject planSchemeDefinition = loadPlanSchemeDefinition(org);
        if(planSchemeDefinition == null){
            return ResponseUtils.fail(ResManager.loadKDString("当“组织”等于“{0}”时，获取可用的工程变更评估方案定义为空。", "ECNEstimateServiceImpl_3", "mmc-pdm-mservice", org.getString("name")));
        }

        //评估类型
        String evaluationType = planSchemeDefinition.getString("estimatetype");
        // Only the exact string A selects the plain estimate form; any other type, such as B,
        // selects the material-range form. The form's caption becomes the mode name stored on the
        // log.
        String runMode =  "A".equals(evaluationType) ? "pdm_ecoestimate_exec" : "pdm_ecoeffectrange_exec";// 运算模式  A-工程变更评估:pdm_ecoestimate_exec;B-面向物料范围工程变更评估:pdm_ecoeffectrange_exec
        String runModeName = CaptionUtils.getFormCaption(runMode);// 运算模式名称

        // 创建运行日志；自动赋状态“已提交( C )”
        Long runLogId = createLog(planSchemeDefinition, evaluationType, orgId, runMode, runModeName);

        return ResponseUtils.success(runLogId);
    }

    @Override
    public Map<String, Object> execute(Long orgId) {
        Map<String, Object> createLogResult = createRunLog(orgId);
        // A failed creation response is passed through unchanged; otherwise its data entry holds
        // the new log id.
        if(!ConvertUtils.toBoolean(createLogResult.get("status"))){
            return createLogResult;
        }
        Long runLogId = ConvertUtils.toLong(createLogResult.get("data"));
        return execute(orgId, runLogId);
    }

    @Override
    public Map<String, Object> execute(Long orgId, Long runLogId) {
        // The organization and scheme are looked up again because this overload can be called
        // directly with an existing log id.
        DynamicObject org = loadOrg(orgId);
        if (org == null) {
            return ResponseUtils.fail(ResManager.loadKDString("系统中不存在“ID”等于“{0}”的组织。", "ECNEstimateServiceImpl_2", "mmc-pdm-mservice", String.valueOf(orgId)));
        }

        DynamicObject planSchemeDefinition = loadPlanSchemeDefinition(org);
        if(planSchemeDefinition == null){
            return ResponseUtils.fail(ResManager.loadKDString("当“组织”等于“{0}”时，获取可用的工程变更评估方案定义为空。", "ECNEstimateServiceImpl_3", "mmc-pdm-mservice", org.getString("name")));
        }

        //评估类型
        String evaluationType = planSchemeDefinition.getString("estimatetype");
        String orgName = org.getString("name");
        String runMode =  "A".equals(evaluationType) ? "pdm_ecoestimate_exec" : "pdm_ecoeffectrange_exec";// 运算模式  A-工程变更评估:pdm_ecoestimate_exec;B-面向物料范围工程变更评估:pdm_ecoeffectrange_exec
        // The log id, organization id, organization name, mode key, mode name and log entity are
        // passed to the remote startCalc call in that order, with a null in the second slot.
        String runModeName = CaptionUtils.getFormCaption(runMode);// 运算模式名称

        // 服务端调用计算服务进行运算
        DispatchServiceHelper.invokeBizService("mpscmm", "msplan", "IMRPCalcRuntimeService", "startCalc",
                new Object[] { runLogId, null, orgId, orgName, runMode, runModeName, "mrp_caculate_log" });

        // 返回
        Map<String, Object> dataMap = new HashMap<>(4);
        // The response holds the log id and the scheme definition key once the calculation call
        // has been dispatched; progress is read later through getEcnEstimateLogStatus.
        dataMap.put("runLogId",runLogId);
        dataMap.put("planSchemeDefinitionId",planSchemeDefinition.getPkValue());

        return ResponseUtils.success(dataMap);
    }

    /**
     * Builds and saves one run log and returns its id. Status C and enable 1 mark it submitted and
     * enabled, calculatestatus D marks it not yet calculated, and the plan and start dates share
     * the same instant.
     */
    private static Long createLog(DynamicObject planSchemeDefinition, String evaluationType, Long orgId, String runMode, String runModeName) {
        Date now = new Date();

        // Generating the id up front lets the object be created with its primary key and lets the
        // method return that id without reading it back after the save.
        long id = ID.genLongId();
        MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType("mrp_caculate_log");
        DynamicObject dynamicObject = new DynamicObject(dataEntityType, id);

        dynamicObject.set("status", "C");// 提交
        dynamicObject.set("enable", "1");// 启用

        dynamicObject.set("plandate",now);// 计划日期
        dynamicObject.set("startdate",now);// 开始日期

        dynamicObject.set("createorg",orgId);// 组织
        dynamicObject.set("plantype",runModeName);// 计划类型
        dynamicObject.set("operatmodekey",runMode);// 运算模式
        dynamicObject.set("operatmode",runModeName);// 运算模式名称
        // The scheme's key, entity name, name and number are copied so the log records which
        // definition it ran against.
        dynamicObject.set("plangram",ConvertUtils.toLong(planSchemeDefinition.getPkValue()));// 计划方案
        dynamicObject.set("plangramentity",planSchemeDefinition.getDataEntityType().getName());// 方案实体
        dynamicObject.set("programname",planSchemeDefinition.getString("name"));// 方案名称
        dynamicObject.set("programnumber",planSchemeDefinition.getString("number"));// 方案编码
        dynamicObject.set("creator",RequestContext.get().getCurrUserId());

        dynamicObject.set("calculatestatus","D");// 未运算

        // Evaluation type A tags the log ECO; every other type tags it ER.
        String appId = "A".equals(evaluationType) ? "ECO":"ER";
        dynamicObject.set("runtype",appId);// 应用标识

        // 创建后直接赋编码值
        dynamicObject.set("number",CodeRuleServiceHelper.getNumber(dataEntityType.getName(), dynamicObject, String.valueOf(orgId)));
        // Saved only after the code-rule number has been assigned from the fully filled object,
        // with the organization id passed as the rule's organization.
        SaveServiceHelper.save(new DynamicObject[] { dynamicObject });
        return id;
    }

    /**
     * 加载组织信息
     *
     * @param id 组织ID
     * @return  组织信息动态对象
     */
    private DynamicObject loadOrg(Long id){
        // Looks up bos_org by primary key through the cache; a missing organization yields null,
        // which both callers turn into a failure response.
        String selectFields = "id, number, name";
        QFilter[] filters = new QFilter[]{
                new QFilter("id", QCP.equals, id)
        };

        return BusinessDataServiceHelper.loadSingleFromCache("bos_org", selectFields, filters);
    }

    /**
     * 加载可用范围工程变更评估方案定义
     *
     * @param org 组织动态对象
     * @return 获取到的可用工程变更评估方案定义，无则为空。
     */
    private DynamicObject loadPlanSchemeDefinition(DynamicObject org){
        // Only definitions that are audited (C), enabled, of type B and whose demand-organization
        // entries include this organization qualify.
        String selectFields = "id, number, name, estimatetype";
        QFilter[] filters = new QFilter[]{
                new QFilter("status", QCP.equals, "C"),// 已审核
                new QFilter("enable", QCP.equals, "1"), // 启用
                new QFilter("estimatetype", QCP.equals, "B"), // 评估类型:B-面向物料范围工程变更评估
                new QFilter("orgentryentity.entrydemandorg", QCP.equals, org.getPkValue())// 需求组织适用于当前组织
        };

        Map<Object, DynamicObject> cache = BusinessDataServiceHelper.loadFromCache("pdm_planprogram_eco", selectFields, filters);
        // Two or more matches throw a business exception naming the organization; zero matches
        // return null; exactly one match is returned.
        if( cache.size() > 1 ){
            throw new KDBizException(ResManager.loadKDString("当“组织”等于“{0}”时，存在多个可用的工程变更评估方案定义。", "ECNEstimateServiceImpl_4", "mmc-pdm-mservice", org.getString("name")));
        }
        return cache.isEmpty() ? null : cache.values().toArray(new DynamicObject[0])[0];
    }
}
