/*
 * Steps of CalculatePendingQtyService that read the ECO data and write the ECO BOM entries' table.
 * Pending quantities and reference primary keys go to t_fmm_ecobomentry on the "scm" route
 * (fentryid, ftranqty, frefprimarykey; schema in db/scm.sql), and each run adds a row to
 * t_fmm_ecobommodifylog (frunlogid, fmodifiedfields, fmodifytime) naming the columns it wrote.
 *
 * Reference primary keys: ECO BOM entries that share a reference number (entryrefno) get one
 * reference primary key, taken from the entry with the smallest id among them: the id of its ECO
 * BOM when the change type's refkeytype is "A", otherwise the entry's own id. The change type is
 * that of the selected change rows with the same reference number (the first one when several).
 */
package kd.mmc.pdm.business.ecoplatform;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import kd.bd.mpdm.business.datastream.CommonGroupReduceFunction;
import kd.bd.mpdm.business.datastream.DataStream;
import kd.bd.mpdm.business.datastream.ExecutionEnvironment;
import kd.bd.mpdm.business.datastream.RowCollector;
import kd.bos.algo.DataSet;
import kd.bos.algo.Input;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.algo.input.DataSetInput;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.mmc.pdm.common.util.ConvertUtils;

public class CalculatePendingQtyHelper {
    private static final Log LOG = LogFactory.getLog(CalculatePendingQtyHelper.class);
    private static final DBRoute ROUTE = DBRoute.of("scm");

    /**
     * At commit, writes each row's supplyqty as the pending quantity of entry ecobomentryid.
     */
    public static void outputWithPendingQty(DataStream dataStream, ExecutionEnvironment executionEnvironment, String jobTag) {
        output(executionEnvironment, dataStream, "ftranqty", "supplyqty", "ecobomentryid", jobTag);
    }

    /**
     * The ECO BOM entries (ecobomid, entryid, entryrefno) that share a reference number with the
     * selected rows (entryrefno, ecotype); the selected data set is not read off.
     */
    public static DataSet getEcoBomDataSet(DataSet selectedEcoBomDataSet) {
        Set<String> refNos = new HashSet<>();
        for (Row row : selectedEcoBomDataSet.copy()) {
            if (StringUtils.isNotBlank(row.getString("entryrefno"))) {
                refNos.add(row.getString("entryrefno"));
            }
        }
        return QueryServiceHelper.queryDataSet(CalculatePendingQtyHelper.class.getSimpleName(), "pdm_ecobom",
            "id ecobomid, entry.id entryid, entry.entryrefno entryrefno", new QFilter("entry.entryrefno", QCP.in, refNos).toArray(), null);
    }

    public static void addModifyLogByPendingQty(long runLogId) {
        addLog(runLogId, "ftranqty");
    }

    public static void addModifyLog(long runLogId) {
        addLog(runLogId, "ftranqty,frefprimarykey");
    }

    /**
     * The change types (id, refkeytype).
     */
    public static DataStream getEcoTypeDataStream(ExecutionEnvironment executionEnvironment) {
        DataSet ecoTypes = QueryServiceHelper.queryDataSet(CalculatePendingQtyHelper.class.getSimpleName(), "pdm_ecotype", "id, refkeytype", null, null);
        return executionEnvironment.fromInputs(new Input[] {new DataSetInput(ecoTypes)});
    }

    /**
     * Adds to each ECO BOM entry the refkeytype of the selected rows (entryrefno, refkeytype) with its reference number.
     */
    public static DataStream addRefKeyType(DataStream selectedEcoBomDataStream, DataStream ecoBomDataStream) {
        return ecoBomDataStream.join(selectedEcoBomDataStream).on("entryrefno", "entryrefno")
            .select(new String[] {"ecobomid", "entryid", "entryrefno"}, new String[] {"refkeytype"}).finish();
    }

    /**
     * One row per entry id, the first, dropping the repeats the join gives for several change types.
     */
    public static DataStream aggregateByUniqueKey(DataStream dataStream) {
        RowMeta rowMeta = dataStream.getRowMeta();
        return dataStream.reduceGroup(new String[] {"entryid"}, new CommonGroupReduceFunction() {
            private static final long serialVersionUID = 1L;

            @Override
            protected void reduce(Iterator<Object[]> iterator, RowCollector collector) {
                collector.collect(iterator.next());
            }

            @Override
            public RowMeta getResultRowMeta() {
                return rowMeta;
            }
        });
    }

    /**
     * One row (entryrefno, refprimarykey) per reference number.
     */
    public static DataStream aggregateByRefNo(DataStream dataStream) {
        RowMeta rowMeta = dataStream.getRowMeta();
        int ecoBomId = rowMeta.getFieldIndex("ecobomid");
        int entryId = rowMeta.getFieldIndex("entryid");
        int refNo = rowMeta.getFieldIndex("entryrefno");
        int refKeyType = rowMeta.getFieldIndex("refkeytype");
        return dataStream.reduceGroup(new String[] {"entryrefno"}, new CommonGroupReduceFunction() {
            private static final long serialVersionUID = 1L;

            @Override
            protected void reduce(Iterator<Object[]> iterator, RowCollector collector) {
                Object[] first = iterator.next();
                while (iterator.hasNext()) {
                    Object[] values = iterator.next();
                    if (ConvertUtils.toLong(values[entryId]) < ConvertUtils.toLong(first[entryId])) {
                        first = values;
                    }
                }
                collector.collect(new Object[] {first[refNo], "A".equals(first[refKeyType]) ? first[ecoBomId] : first[entryId]});
            }

            @Override
            public RowMeta getResultRowMeta() {
                return new RowMeta(new String[] {"entryrefno", "refprimarykey"});
            }
        });
    }

    /**
     * At commit, writes to each ECO BOM entry the reference primary key of its reference number.
     */
    public static void outputWithRefPrimaryKey(DataStream ecoBomDataStream, DataStream aggregatedDataStream,
        ExecutionEnvironment executionEnvironment, String jobTag) {
        DataStream keys = ecoBomDataStream.join(aggregatedDataStream).on("entryrefno", "entryrefno")
            .select(new String[] {"entryid"}, new String[] {"refprimarykey"}).finish();
        output(executionEnvironment, keys, "frefprimarykey", "refprimarykey", "entryid", jobTag);
    }

    private static void output(ExecutionEnvironment executionEnvironment, DataStream dataStream, String column,
        String valueField, String entryIdField, String jobTag) {
        int value = dataStream.getRowMeta().getFieldIndex(valueField);
        int entryId = dataStream.getRowMeta().getFieldIndex(entryIdField);
        executionEnvironment.output(dataStream, rows -> {
            List<Object[]> params = new ArrayList<>();
            for (Object[] values : rows) {
                params.add(new Object[] {values[value], values[entryId]});
            }
            DB.executeBatch(ROUTE, "UPDATE t_fmm_ecobomentry SET " + column + " = ? WHERE fentryid = ?", params);
            LOG.info("[CalculatePendingQtyHelper] job {}: {} written for {} entries", jobTag, column, params.size());
        });
    }

    private static void addLog(long runLogId, String modifiedFields) {
        DB.execute(ROUTE, "INSERT INTO t_fmm_ecobommodifylog (frunlogid, fmodifiedfields, fmodifytime) VALUES (?, ?, ?)",
            new Object[] {runLogId, modifiedFields, new Timestamp(System.currentTimeMillis())});
    }
}
