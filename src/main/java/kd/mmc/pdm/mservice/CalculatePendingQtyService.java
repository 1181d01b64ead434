/*
 * Computes pending (in-transit) quantity for the selected engineering change BOM entries as an
 * asynchronous service. execute reads the entry ids and org from the custom parameters and asks
 * IECNEstimateService to create a run log and start an estimate. It then polls the calculation log
 * until the status leaves "D" or the time limit passes. doExecute then works inside one Algo
 * context: it first sums the estimate results per entry into a pending quantity, or zeroes it when
 * there are none. It then resolves reference primary keys through data stream joins and
 * aggregations, writing both through CalculatePendingQtyHelper. The run log id ties the cache key,
 * the estimate results and the stream job names together.
 */
package kd.mmc.pdm.mservice;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import kd.bd.mpdm.business.datastream.CommonGroupReduceFunction;
import kd.bd.mpdm.business.datastream.DataStream;
import kd.bd.mpdm.business.datastream.DataStreamInput;
import kd.bd.mpdm.business.datastream.ExecutionEnvironment;
import kd.bd.mpdm.business.datastream.ExecutionEnvironmentFactory;
import kd.bd.mpdm.business.datastream.RowCollector;
import kd.bos.algo.Algo;
import kd.bos.algo.AlgoContext;
import kd.bos.algo.DataSet;
import kd.bos.algo.Input;
import kd.bos.algo.RowMeta;
import kd.bos.algo.input.DataSetInput;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.operate.bizrule.asyncbizrule.AbstractAsyncMService;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.mmc.pdm.business.ecoplatform.CalculatePendingQtyHelper;
import kd.mmc.pdm.business.ecoplatform.estimate.step.EstimateUtils;
import kd.mmc.pdm.common.util.ConvertUtils;

/**
 * 计算在途量
 *
 */
public class CalculatePendingQtyService extends AbstractAsyncMService {

    private static final Log LOG = LogFactory.getLog(CalculatePendingQtyService.class);

    @Override
    public void execute() {
        long startTime = System.currentTimeMillis();
        // A missing "ecoBomEntryIds" parameter ends the job silently; "orgId" and "ecoIds" are
        // read later and are expected to be present.
        String ecoBomEntryIdJson = (String) getCustomParamMap().get("ecoBomEntryIds");
        if (ecoBomEntryIdJson == null) {
            return;
        }
        long orgId = ConvertUtils.toLong(getCustomParamMap().get("orgId"));
        // The JSON array is read into an untyped Set whose elements go straight into QFilters and
        // the SQL IN list below.
        Set<Long> ecoBomEntryIds = SerializationUtils.fromJsonString(ecoBomEntryIdJson, Set.class);
        // Everything below runs inside a notSupported transaction scope named after this class;
        // try-with-resources closes the handle when execute ends, including on exceptions.
        try (TXHandle txHandle = TX.notSupported(getClass().getSimpleName())) {
            // 先调用评估服务进行计算

            // 创建运行日志
            Map<String, Object> serviceResult = (Map<String, Object>) DispatchServiceHelper.invokeBizService("mmc",
                "pdm", "IECNEstimateService", "createRunLog", new Object[] {orgId});
            // Each remote call answers with a map holding "status", "message" and "data"; a false
            // status aborts with the service's own message as a KDBizException.
            if (!ConvertUtils.toBoolean(serviceResult.get("status"))) {
                throw new KDBizException(ConvertUtils.toString(serviceResult.get("message")));
            }
            // The new run log id keys the cache entry, the estimate run, the status polling and
            // the result query that follows.
            Long runLogId = ConvertUtils.toLong(serviceResult.get("data"));
            LOG.info("[CalculatePendingQtyService#execute] runLogId: {}", runLogId);

            // 将原单据ecoBomEntryId暂存到缓存中
            EstimateUtils.putCache(EstimateUtils.genRedisEcoBomEntryIdKey(runLogId), ecoBomEntryIds.toString());

            // 执行评估计算
            serviceResult = (Map<String, Object>) DispatchServiceHelper.invokeBizService("mmc", "pdm",
                "IECNEstimateService", "execute", new Object[] {orgId, runLogId});
            if (!ConvertUtils.toBoolean(serviceResult.get("status"))) {
                throw new KDBizException(ConvertUtils.toString(serviceResult.get("message")));
            }

            // 等待计算完成
            String calculateStatus = getCalculateStatus(runLogId);
            // Only "D" counts as still running; any other value ends the wait, including "B",
            // which getCalculateStatus returns when no log row exists.
            while ("D".equals(calculateStatus)) {
                TimeUnit.MILLISECONDS.sleep(200);
                calculateStatus = getCalculateStatus(runLogId);
                // The limit is measured from the start of execute, so the remote calls count
                // toward it; getRedisTimeLong() is in seconds, e.g. 600 gives 600000 ms. It throws
                // only while the freshly read status is still "D".
                if ("D".equals(calculateStatus) && System.currentTimeMillis() - startTime > EstimateUtils.getRedisTimeLong() * 1000L) {
                    throw new KDBizException(ResManager.loadKDString("获取影响范围服务计算结果超时，请联系系统管理员处理或稍后重试。", "CalculatePendingQtyService_0", "mmc-pdm-mservice"));
                }
            }

            // 计算在途量
            doExecute(runLogId, ecoBomEntryIds);
        }
        catch (InterruptedException e) {
            // InterruptedException can only come from the polling sleep; it is wrapped unchecked
            // so execute keeps its signature.
            throw new RuntimeException(e);
        }
    }

    /**
     * Pending quantities are written before reference keys, and both steps share one Algo context
     * that is closed when they finish.
     */
    private void doExecute(long runLogId, Set<Long> ecoBomEntryIds) {
        try (AlgoContext algoContext = Algo.newContext()) {
            setPendingQty(runLogId, ecoBomEntryIds);
            setRefPrimaryKey(runLogId, ecoBomEntryIds);
        }
    }

    /**
     * 设置单据关联的单据主键引用ID
     *
     * @param runLogId       评估日志主键ID
     * @param ecoBomEntryIds 影响范围主键ID
     */
    private void setRefPrimaryKey(long runLogId, Set<Long> ecoBomEntryIds) {
        // 获取勾选的工程变更BOM数据集
        DataSet selectedEcoBomDataSet = getSelectedEcoBomDataSet(ecoBomEntryIds);
        // 获取影响范围分录关联工程变更BOM的数据集
        DataSet ecoBomDataSet = CalculatePendingQtyHelper.getEcoBomDataSet(selectedEcoBomDataSet);
        // With no related ECO BOM rows, only the pending-quantity modify log is added; otherwise
        // addModifyLog runs after the stream commit.
        if (ecoBomDataSet.isEmpty()) {
            CalculatePendingQtyHelper.addModifyLogByPendingQty(runLogId);
            LOG.info("[CalculatePendingQtyService#setRefPrimaryKey] ecoBomDataSet is empty. runLogId: {}", runLogId);
            return;
        }
        // The same ecoBomDataSet feeds both the execution environment and the ecoBomDataStream
        // built from dataStreamInput below.
        DataStreamInput dataStreamInput = new DataStreamInput(ecoBomDataSet);
        ExecutionEnvironment executionEnvironment =
            ExecutionEnvironmentFactory.getExecutionEnvironment(dataStreamInput, "SetRefPrimaryKey_" + runLogId);
        // 获取工程变更类型数据流
        DataStream ecoTypeDataStream = CalculatePendingQtyHelper.getEcoTypeDataStream(executionEnvironment);
        // Selected rows are joined on ecotype = id of the ECO type stream, keeping entryrefno and
        // adding refkeytype.
        DataStream selectedEcoBomDataStream = executionEnvironment.fromInputs(new Input[] {new DataSetInput(selectedEcoBomDataSet)});
        // 关联工程变更类型
        selectedEcoBomDataStream =
            selectedEcoBomDataStream.join(ecoTypeDataStream).on("ecotype", "id").select(new String[] {"entryrefno"}, new String[] {"refkeytype"})
                .finish();
        DataStream ecoBomDataStream = executionEnvironment.fromInputs(new Input[] {dataStreamInput});
        // 关联引用主键类型
        ecoBomDataStream = CalculatePendingQtyHelper.addRefKeyType(selectedEcoBomDataStream, ecoBomDataStream);
        // 根据唯一主键聚合
        DataStream aggregatedDataStream = CalculatePendingQtyHelper.aggregateByUniqueKey(ecoBomDataStream);
        // 根据引用主键ID聚合
        aggregatedDataStream = CalculatePendingQtyHelper.aggregateByRefNo(aggregatedDataStream);
        // 更新到数据库
        CalculatePendingQtyHelper.outputWithRefPrimaryKey(ecoBomDataStream, aggregatedDataStream, executionEnvironment,
            String.valueOf(runLogId));
        // The commit is given a one-hour limit, and the modify log below is only written after it
        // returns.
        executionEnvironment.commit(1, TimeUnit.HOURS);
        CalculatePendingQtyHelper.addModifyLog(runLogId);
    }

    /**
     * 获取勾选工程变更数据集
     *
     * @param ecoBomEntryIds 影响范围主键ID
     */
    private DataSet getSelectedEcoBomDataSet(Set<Long> ecoBomEntryIds) {
        // 获取影响范围的对应工程变更主键ID
        String ecoIdJson = (String) getCustomParamMap().get("ecoIds");
        // "ecoIds" lists the engineering change bills whose entries point at the selected ECO
        // BOMs.
        List<Long> ecoIds = SerializationUtils.fromJsonString(ecoIdJson, List.class);
        String selectFields = "pentry.ecobomid ecobomid, pentry.ecotype ecotype";
        QFilter[] filters = new QFilter[] {new QFilter("id", "in", ecoIds)};
        // Each pdm_bom_eco entry row supplies its ECO BOM id and change type.
        DataSet ecoDataSet =
            QueryServiceHelper.queryDataSet(getClass().getSimpleName(), "pdm_bom_eco",
                selectFields, filters, null);
        // 获取勾选的影响范围对应的工程变更BOM数据集
        selectFields = "id, entry.entryrefno entryrefno";
        filters = new QFilter[] {new QFilter("entry.id", "in", ecoBomEntryIds)};
        // Joined afterwards on ECO BOM id = ecobomid, keeping entryrefno and ecotype; distinct
        // collapses duplicates when several selected entries share the same reference number and
        // type.
        DataSet ecoBomDataSet = QueryServiceHelper.queryDataSet(getClass().getSimpleName(),
            "pdm_ecobom", selectFields, filters, null);
        // 关联工程变更，获取影响的对应的工程变更
        return ecoBomDataSet.join(ecoDataSet).on("id", "ecobomid").select(new String[] {"entryrefno"},
            new String[] {"ecotype"}).finish().distinct();
    }

    /**
     * 计算并设置在途量
     *
     * @param runLogId       评估日志主键ID
     * @param ecoBomEntryIds 影响范围主键ID
     */
    private void setPendingQty(long runLogId, Set<Long> ecoBomEntryIds) {
        // 通过评估结果计算影响范围供给量总和
        String selectFields = "entryentity.requireqty supplyqty, ecobomentryid";
        // Filtering by this run's log id keeps results from other estimate runs out of the sums.
        QFilter[] filters = new QFilter[] {new QFilter("ecocallog", "=", runLogId)};
        DataSet dataSet = QueryServiceHelper.queryDataSet(getClass().getSimpleName(),
            "pdm_ecoestimate_result", selectFields, filters, null);
        // With no estimate results, every selected entry is reset to 0 rather than keeping an
        // earlier pending quantity.
        if (dataSet.isEmpty()) {
            clearPendingQty(ecoBomEntryIds);
        } else {
            doSetPendingQty(runLogId, dataSet);
        }
    }

    /**
     * 当评估结果为空时，清空在途量
     *
     * @param ecoBomEntryIds 影响范围主键ID
     */
    private void clearPendingQty(Set<Long> ecoBomEntryIds) {
        SqlBuilder sqlBuilder = new SqlBuilder();
        // This is a direct SQL update on the "scm" route, so it bypasses entity-level logic and
        // writes ftranqty straight to the table.
        sqlBuilder.append("UPDATE t_fmm_ecobomentry SET ftranqty = 0 WHERE ");
        sqlBuilder.appendIn("fentryid", ecoBomEntryIds.toArray());
        DB.execute(DBRoute.of("scm"), sqlBuilder);
    }

    /**
     * 计算并设置在途量
     *
     * @param runLogId 评估日志主键ID
     * @param dataSet  评估结果数据集
     */
    private void doSetPendingQty(long runLogId, DataSet dataSet) {
        DataStreamInput dataStreamInput = new DataStreamInput(dataSet);
        ExecutionEnvironment executionEnvironment = ExecutionEnvironmentFactory.getExecutionEnvironment(dataStreamInput, "SetPendingQty_" + runLogId);
        DataStream dataStream = executionEnvironment.fromInputs(new Input[] {dataStreamInput});
        RowMeta rowMeta = dataStream.getRowMeta();
        // Indexes are looked up once here and captured by the reduce function below, which reads
        // rows as raw arrays.
        int supplyQtyIndex = rowMeta.getFieldIndex("supplyqty");
        int ecoBomEntryIdIndex = rowMeta.getFieldIndex("ecobomentryid");
        // 聚合在途量
        dataStream = dataStream.reduceGroup(new String[] {"ecobomentryid"}, new CommonGroupReduceFunction() {
            private static final long serialVersionUID = 2941931074606693246L;
            @Override
            protected void reduce(Iterator<Object[]> iterator, RowCollector collector) {
                Long ecoBomEntryId = null;
                BigDecimal pendingQty = BigDecimal.ZERO;
                while (iterator.hasNext()) {
                    Object[] values = iterator.next();
                    if (ecoBomEntryId == null) {
                        // Every row in a group shares the same entry id, so taking it from the
                        // first row is enough.
                        ecoBomEntryId = ConvertUtils.toLong(values[ecoBomEntryIdIndex]);
                    }
                    pendingQty = pendingQty.add(ConvertUtils.toBigDecimal(values[supplyQtyIndex]));
                }
                // The output order (supplyqty, ecobomentryid) matches the input layout, which is
                // why the input RowMeta is reused as the result meta.
                collector.collect(new Object[] {pendingQty, ecoBomEntryId});
            }

            @Override
            public RowMeta getResultRowMeta() {
                return  rowMeta;
            }
        });
        // The summed quantities are written by the helper under a job tag built from the run log
        // id.
        CalculatePendingQtyHelper.outputWithPendingQty(dataStream, executionEnvironment, String.valueOf(runLogId));
        executionEnvironment.commit(1, TimeUnit.HOURS);
    }

    /**
     * 获取评估日志运算状态
     *
     * @param runLogId 评估日志主键ID
     */
    private String getCalculateStatus(long runLogId) {
        String selectFields = "calculatestatus";
        QFilter[] filters = new QFilter[] {new QFilter("id", "=", runLogId)};
        // At most one row is read, since the filter is on the log's primary key.
        try (DataSet dataSet = QueryServiceHelper.queryDataSet(getClass().getSimpleName(),
            "mrp_caculate_log", selectFields, filters, null, 1)) {
            // A missing log row yields "B", which the polling loop treats as finished.
            return dataSet.hasNext() ? dataSet.next().getString(0) : "B";
        }
    }
}
