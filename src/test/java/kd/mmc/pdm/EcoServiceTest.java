/*
 * Jobs 7, 17 and 18: the ECN change bill from JSON (SDK slot and Open API), the ECN estimate by
 * dispatch, and the pending quantity recalculation run as the platform runs it.
 *
 * ECO data model:
 *   pdm_ecotype: number, name, pendingqtytype ("B" counted), refkeytype ("A" key = ECO BOM id, else entry id)
 *   pdm_ecobom: number; entry: entryrefno, estimatestatus
 *   pdm_bom_eco: billno, org (bos_org), status; pentry: ecobomid (pdm_ecobom), ecotype (pdm_ecotype)
 *   pdm_planprogram_eco: number, name, status, enable, estimatetype; orgentryentity: entrydemandorg (bos_org)
 *   mrp_caculate_log: as ECNEstimateServiceImpl saves it
 *   pdm_ecoestimate_result: ecocallog (run log id), ecobomentryid; entryentity: requireqty
 *   route "scm": t_fmm_ecobomentry (fentryid, ftranqty, frefprimarykey), t_fmm_ecobommodifylog
 * ECO BOMs: eb1 {e11 R1/A, e12 no refno/A}, eb2 {e21 R1/B, e22 R2/C}, eb3 {e31 R2/A}.
 */
package kd.mmc.pdm;

import static org.junit.jupiter.api.Assertions.*;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.operate.bizrule.asyncbizrule.AsyncOpBizRuleServiceMsgInfo;
import kd.bos.entity.operate.bizrule.asyncbizrule.AsyncServiceParam;
import kd.bos.exception.KDBizException;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.mmc.pdm.business.ecoplatform.estimate.step.EstimateUtils;
import kd.mmc.pdm.mservice.CalculatePendingQtyService;
import kd.mmc.pdm.mservice.CreateECNChangeBillApi;
import kd.mmc.pdm.mservice.asyncbizrule.CalculatePendingQtyRuleAction;
import kd.sdk.mmc.pdm.PdmInitializer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Each test seeds one org with an enabled estimate scheme of status C, three ECO types and three
 * ECO BOMs. Each entry gets a pending-quantity row of 9 in the scm table, and bills are built from
 * JSON through the SDK slot.
 */
class EcoServiceTest {
    /** What the test engine writes: entry id -> one int[] of requireqty rows per result. */
    static final Map<Object, int[][]> SUPPLY = new HashMap<>();
    /**
     * Set by Engine.startCalc to the run log id, so that a test can find that run's modify log row
     * afterwards.
     */
    static Long lastRun;

    /**
     * Rebuilt before each test. typeB, typeA and typeBA differ by pendingqtytype, which decides
     * whether an entry is counted, and by refkeytype, which decides whether the reference key is
     * the entry id or the ECO BOM id.
     */
    DynamicObject org, scheme, typeB, typeA, typeBA, eb1, eb2, eb3, e11, e12, e21, e22, e31;

    /** MRP engine of the tests: results for the run's cached entries, then the log calculated. */
    public static class Engine {
        /**
         * Reached through the IMRPCalcRuntimeService registration. It writes one
         * pdm_ecoestimate_result per int[] in SUPPLY, with one requireqty row per number, and
         * gives entries absent from SUPPLY no result.
         */
        public void startCalc(Long runLogId, Object unused, Long orgId, String orgName, String runMode, String runModeName, String logEntity) {
            lastRun = runLogId;
            // Only ids in the run's cache are served, so an entry left out of the run gets nothing
            // even if SUPPLY holds rows for it.
            for (Object id : JSON.parseArray(cached(runLogId))) {
                for (int[] rows : SUPPLY.getOrDefault(id, new int[0][])) {
                    DynamicObject result = Seed.save("pdm_ecoestimate_result", "ecocallog", runLogId, "ecobomentryid", id);
                    for (int qty : rows) {
                        Seed.entry(result, "entryentity", "requireqty", BigDecimal.valueOf(qty));
                    }
                    SaveServiceHelper.save(new DynamicObject[] {result});
                }
            }
            // Marks the run log as calculated by setting calculatestatus to C on the loaded log.
            DynamicObject log = BusinessDataServiceHelper.loadSingle(runLogId, logEntity);
            log.set("calculatestatus", "C");
        }
    }

    @BeforeEach
    void seed() {
        // Seed.standard supplies the org, and everything else is built on top of it each time.
        // SUPPLY is emptied so that no test sees another test's engine data.
        Seed.standard();
        org = Seed.org;
        scheme = scheme(org, "C");
        // typeA is the only type that is not counted; typeB keys by entry id, while typeA and
        // typeBA key by ECO BOM id.
        typeB = Seed.save("pdm_ecotype", "number", "TB", "name", "Counted", "pendingqtytype", "B", "refkeytype", "B");
        typeA = Seed.save("pdm_ecotype", "number", "TA", "name", "Not counted", "pendingqtytype", "A", "refkeytype", "A");
        typeBA = Seed.save("pdm_ecotype", "number", "TBA", "name", "Counted, header key", "pendingqtytype", "B", "refkeytype", "A");
        eb1 = Seed.save("pdm_ecobom", "number", "EB1");
        e11 = ecoEntry(eb1, "R1", "A");
        // e12 has an empty reference number, so it shares no group and keeps reference key 0.
        e12 = ecoEntry(eb1, "", "A");
        eb2 = Seed.save("pdm_ecobom", "number", "EB2");
        e21 = ecoEntry(eb2, "R1", "B");
        e22 = ecoEntry(eb2, "R2", "C");
        eb3 = Seed.save("pdm_ecobom", "number", "EB3");
        e31 = ecoEntry(eb3, "R2", "A");
        SUPPLY.clear();
    }

    @AfterEach
    void dropEngine() {
        // Clears the registration so that a later test runs without Engine unless it registers one
        // itself.
        DispatchServiceHelper.register("IMRPCalcRuntimeService", null);
    }

    /**
     * Its number is EP- plus the status, so two schemes of the same status share a number, as
     * createRunLogChecks relies on.
     */
    private static DynamicObject scheme(DynamicObject org, String status) {
        DynamicObject scheme = Seed.save("pdm_planprogram_eco", "number", "EP-" + status, "name", "Scheme", "status", status,
                "enable", "1", "estimatetype", "B");
        Seed.entry(scheme, "orgentryentity", "entrydemandorg", org);
        SaveServiceHelper.save(new DynamicObject[] {scheme});
        return scheme;
    }

    /** An entry of the ECO BOM, with its row in t_fmm_ecobomentry (pending quantity 9, no reference key). */
    private static DynamicObject ecoEntry(DynamicObject ecoBom, String refNo, String estimateStatus) {
        // The ECO BOM is saved first so that the entry has its id before the scm row is inserted
        // under that id.
        DynamicObject entry = Seed.entry(ecoBom, "entry", "entryrefno", refNo, "estimatestatus", estimateStatus);
        SaveServiceHelper.save(new DynamicObject[] {ecoBom});
        DB.execute(DBRoute.of("scm"), "INSERT INTO t_fmm_ecobomentry (fentryid, ftranqty, frefprimarykey) VALUES (?, 9, 0)",
                new Object[] {entry.getPkValue()});
        return entry;
    }

    /**
     * Pairs the rows as ECO BOM, ECO type, ECO BOM, ECO type. For example, json(7, eb1, typeB)
     * gives {"org":7,"pentry":[{"ecobomid":eb1's id,"ecotype":typeB's id}]}. An odd number of rows
     * throws ArrayIndexOutOfBoundsException.
     */
    private static String json(Object orgId, DynamicObject... rows) {
        StringBuilder pentry = new StringBuilder();
        for (int i = 0; i < rows.length; i += 2) {
            pentry.append(i == 0 ? "" : ",").append("{\"ecobomid\":").append(rows[i].getPkValue())
                    .append(",\"ecotype\":").append(rows[i + 1].getPkValue()).append('}');
        }
        return "{\"org\":" + orgId + ",\"pentry\":[" + pentry + "]}";
    }

    /**
     * Creates the bill through the SDK slot, fails the test when status is false, and loads the
     * pdm_bom_eco saved under the id in data.
     */
    private DynamicObject bill(DynamicObject... rows) {
        JSONObject answer = PdmInitializer.iCreateECNChangeBillSdk.createBill(json(org.getPkValue(), rows));
        assertTrue(answer.getBooleanValue("status"), answer.getString("msg"));
        return BusinessDataServiceHelper.loadSingle(answer.get("data"), "pdm_bom_eco");
    }

    /**
     * Calls IECNEstimateService of app mmc, cloud pdm by dispatch; PdmInitializer has no slot for
     * these methods.
     */
    private static Object ecn(String method, Object... args) {
        return DispatchServiceHelper.invokeBizService("mmc", "pdm", "IECNEstimateService", method, args);
    }

    /**
     * Text of the JSON array of ECO BOM entry ids that a run cached, read from EstimateUtils'
     * region under the key derived from the run log id.
     */
    private static String cached(Long runLogId) {
        return CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(EstimateUtils.CACHE_REGION)
                .get(EstimateUtils.genRedisEcoBomEntryIdKey(runLogId));
    }

    /** The entry ids cached for the run log with that number. */
    private static Set<Object> cachedOf(String runLogNumber) {
        // startEcnEstimate answers a run log number, so the log's id is looked up by that number
        // first.
        DynamicObject log = QueryServiceHelper.queryOne("mrp_caculate_log", "id", new QFilter("number", "=", runLogNumber).toArray());
        return ids(JSON.parseArray(cached(log.getLong("id"))).toArray());
    }

    /**
     * Turns DynamicObjects into primary keys and keeps other values, so that expected records and
     * cached ids compare as plain id sets.
     */
    private static Set<Object> ids(Object... objects) {
        Set<Object> ids = new HashSet<>();
        for (Object obj : objects) {
            ids.add(obj instanceof DynamicObject ? ((DynamicObject) obj).getPkValue() : obj);
        }
        return ids;
    }

    /**
     * Reads one column of the entry's scm row, or null if the row is missing.
     */
    private static BigDecimal column(String column, DynamicObject entry) {
        return DB.query(DBRoute.of("scm"), "SELECT " + column + " FROM t_fmm_ecobomentry WHERE fentryid = ?",
                new Object[] {entry.getPkValue()}, rs -> rs.next() ? rs.getBigDecimal(1) : null);
    }

    /** An operation on the bills as the platform runs it: rule action, then the service per parameter. */
    private static AsyncOpBizRuleServiceMsgInfo operate(DynamicObject... bills) {
        // setMServiceParam splits the bills into service parameters, and each parameter then runs
        // in its own CalculatePendingQtyService, one after another.
        AsyncOpBizRuleServiceMsgInfo info = new AsyncOpBizRuleServiceMsgInfo();
        new CalculatePendingQtyRuleAction().setMServiceParam(info, bills);
        for (AsyncServiceParam param : info.getMServiceParam()) {
            CalculatePendingQtyService service = new CalculatePendingQtyService();
            service.setCustomParamMap(param.getServiceParam());
            service.execute();
        }
        return info;
    }

    @Test
    void createBillThroughSdkAndOpenApi() {
        // eb1 is counted and eb2 is not. The saved bill has status A, the given org, a billno
        // starting PDM_BOM_ECO- and its pentry rows in request order.
        JSONObject answer = PdmInitializer.iCreateECNChangeBillSdk.createBill(json(org.getPkValue(), eb1, typeB, eb2, typeA));
        assertTrue(answer.getBooleanValue("status"));
        DynamicObject bill = BusinessDataServiceHelper.loadSingle(answer.get("data"), "pdm_bom_eco");
        assertEquals("A", bill.getString("status"));
        assertEquals(org.getPkValue(), bill.get("org_id"));
        assertTrue(bill.getString("billno").startsWith("PDM_BOM_ECO-"));
        List<DynamicObject> rows = bill.getDynamicObjectCollection("pentry");
        assertEquals(List.of(eb1.getPkValue(), eb2.getPkValue()), List.of(rows.get(0).get("ecobomid_id"), rows.get(1).get("ecobomid_id")));

        // The Open API wraps the same creation in a CustomApiResult whose data is the new bill id,
        // and the second bill gets its own billno.
        CustomApiResult<String> api = new CreateECNChangeBillApi().createECNBill(json(org.getPkValue(), eb3, typeBA));
        assertTrue(api.getStatus());
        DynamicObject apiBill = BusinessDataServiceHelper.loadSingle(api.getData(), "pdm_bom_eco");
        assertNotEquals(bill.getString("billno"), apiBill.getString("billno"));
        assertEquals(eb3.getPkValue(), apiBill.getDynamicObjectCollection("pentry").get(0).get("ecobomid_id"));
    }

    @Test
    void createBillChecks() {
        // Failing inputs, in order: no pentry rows (error code 001, message naming pentry),
        // unparsable JSON, org 0, an org id with no record, and a second row whose ecobomid is an
        // ECO type id, reported with its row number and that id.
        CustomApiResult<String> api = new CreateECNChangeBillApi().createECNBill(json(org.getPkValue()));
        assertFalse(api.getStatus());
        assertEquals("001", api.getErrorCode());
        assertTrue(api.getMessage().contains("pentry"));
        assertFalse(PdmInitializer.iCreateECNChangeBillSdk.createBill("{not json").getBooleanValue("status"));
        assertTrue(PdmInitializer.iCreateECNChangeBillSdk.createBill(json(0, eb1, typeB)).getString("msg").contains("org"));
        assertTrue(PdmInitializer.iCreateECNChangeBillSdk.createBill(json(3999999999L, eb1, typeB)).getString("msg").contains("3999999999"));
        String msg = PdmInitializer.iCreateECNChangeBillSdk.createBill(json(org.getPkValue(), eb1, typeB, typeB, typeB)).getString("msg");
        assertTrue(msg.contains("第2行") && msg.contains(String.valueOf(typeB.getPkValue())), msg);
        // None of the failed calls may leave a pdm_bom_eco behind.
        assertTrue(QueryServiceHelper.query("pdm_bom_eco", "id", null).isEmpty());
    }

    @Test
    void estimateByDispatch() {
        // createRunLog answers status and the new log id in data. The log points at the org's
        // status-C scheme, and its status reads D until execute, then C.
        Map<?, ?> created = (Map<?, ?>) ecn("createRunLog", org.getPkValue());
        assertEquals(true, created.get("status"));
        DynamicObject log = BusinessDataServiceHelper.loadSingle(created.get("data"), "mrp_caculate_log");
        assertEquals(scheme.getPkValue(), log.get("plangram"));
        String number = log.getString("number");
        assertEquals("D", ecn("getEcnEstimateLogStatus", number));
        Map<?, ?> executed = (Map<?, ?>) ecn("execute", org.getPkValue(), created.get("data"));
        assertEquals(created.get("data"), ((Map<?, ?>) executed.get("data")).get("runLogId"));
        assertEquals("C", ecn("getEcnEstimateLogStatus", number));
        // An unknown log number gives an empty status string rather than null.
        assertEquals("", ecn("getEcnEstimateLogStatus", "NONE"));

        DynamicObject bill = bill(eb1, typeB, eb2, typeA);
        // With no row id, the run caches all four entries of eb1 and eb2, including those of eb2
        // under the uncounted type and e22 of status C.
        String started = (String) ecn("startEcnEstimate", org.getPkValue(), bill.getPkValue(), "EFF-1", null);
        assertEquals("C", ecn("getEcnEstimateLogStatus", started));
        assertEquals(ids(e11, e12, e21, e22), cachedOf(started));

        String rowId = bill.getDynamicObjectCollection("pentry").get(1).getString("id");
        // Given the second pentry row's id, only eb2's entries are cached; org 0 gives null
        // instead of a log number.
        started = (String) ecn("startEcnEstimate", org.getPkValue(), bill.getPkValue(), null, rowId);
        assertEquals(ids(e21, e22), cachedOf(started));
        assertNull(ecn("startEcnEstimate", 0L, bill.getPkValue(), null, null));
    }

    @Test
    void createRunLogChecks() {
        // Org 0 is refused with a message, an unknown org id is echoed in the message, and an org
        // whose only scheme has status A is refused with the org's name.
        Map<?, ?> answer = (Map<?, ?>) ecn("createRunLog", 0L);
        assertEquals(false, answer.get("status"));
        assertEquals("组织ID必须大于0。", answer.get("message"));
        assertTrue(((Map<?, ?>) ecn("createRunLog", 3999999999L)).get("message").toString().contains("3999999999"));
        DynamicObject org2 = Seed.save("bos_org", "number", "ORG2", "name", "Org 2");
        scheme(org2, "A");
        answer = (Map<?, ?>) ecn("createRunLog", org2.getPkValue());
        assertEquals(false, answer.get("status"));
        assertTrue(answer.get("message").toString().contains("Org 2"));
        // A second status-C scheme for the org makes createRunLog throw a KDBizException naming
        // the org, instead of answering status false.
        scheme(org, "C");
        KDBizException e = assertThrows(KDBizException.class, () -> ecn("createRunLog", org.getPkValue()));
        assertTrue(e.getMessage().contains("Org 1"));
    }

    @Test
    void ruleActionParameters() {
        DynamicObject b1 = bill(eb1, typeB), b2 = bill(eb2, typeA), b3 = bill(eb3, typeBA);
        AsyncOpBizRuleServiceMsgInfo info = new AsyncOpBizRuleServiceMsgInfo();
        // Three bills: b1 counted, b2 not counted, and b3 counted with the ECO BOM key.
        new CalculatePendingQtyRuleAction().setMServiceParam(info, new DynamicObject[] {b1, b2, b3});
        assertEquals("pdm", info.getAppId());
        assertEquals(CalculatePendingQtyService.class.getName(), info.getServiceClassName());
        List<AsyncServiceParam> params = info.getMServiceParam();
        // Parameters exist only for b1 and b3. The first carries the org, entry ids and bill ids
        // for both bills, and the second holds an empty map.
        assertEquals(List.of(b1.getPkValue(), b3.getPkValue()), List.of(params.get(0).getBillID(), params.get(1).getBillID()));
        Map<String, String> first = params.get(0).getServiceParam();
        assertEquals(org.getString("id"), first.get("orgId"));
        // eb1's and eb3's entries, and e21 sharing R1 (status B); e22 shares R2 but has status C
        assertEquals(ids(e11, e12, e21, e31), ids(JSON.parseArray(first.get("ecoBomEntryIds")).toArray()));
        assertEquals(ids(b1, b3), ids(JSON.parseArray(first.get("ecoIds")).toArray()));
        assertTrue(params.get(1).getServiceParam().isEmpty());

        info = new AsyncOpBizRuleServiceMsgInfo();
        new CalculatePendingQtyRuleAction().setMServiceParam(info, new DynamicObject[] {b2});
        // A call with only an uncounted bill sets no parameter list at all, leaving it null.
        assertNull(info.getMServiceParam());
    }

    @Test
    void pendingQtySummedFromEstimateResults() {
        // Engine serves IMRPCalcRuntimeService for this test only; dropEngine clears it
        // afterwards.
        DispatchServiceHelper.register("IMRPCalcRuntimeService", new Engine());
        SUPPLY.put(e11.getPkValue(), new int[][] {{2, 3}, {1}});
        SUPPLY.put(e21.getPkValue(), new int[][] {{4}});
        SUPPLY.put(e22.getPkValue(), new int[][] {{50}});
        // A result of another run log for e11, whose 100 must not enter e11's sum.
        DynamicObject stale = Seed.save("pdm_ecoestimate_result", "ecocallog", 3000009999L, "ecobomentryid", e11.getPkValue());
        Seed.entry(stale, "entryentity", "requireqty", BigDecimal.valueOf(100));
        SaveServiceHelper.save(new DynamicObject[] {stale});

        // All three ECO BOMs get bills, but only eb1's and eb3's are counted. e21 joins the run by
        // sharing R1 with e11.
        operate(bill(eb1, typeB), bill(eb2, typeA), bill(eb3, typeBA));

        // by hand: e11 = 2 + 3 + 1 (100 is another run's), e21 = 4; e22 not estimated (status C),
        // e12 and e31 without results keep 9
        int[] expected = {6, 9, 4, 9, 9};
        DynamicObject[] entries = {e11, e12, e21, e22, e31};
        for (int i = 0; i < entries.length; i++) {
            assertEquals(0, BigDecimal.valueOf(expected[i]).compareTo(column("ftranqty", entries[i])), "entry " + i);
        }
        // R1 (type B, entry key): smallest entry e11; R2 (type BA, ECO BOM key): smallest entry e22 of eb2
        Object[] keys = {e11.getPkValue(), 0L, e11.getPkValue(), eb2.getPkValue(), eb2.getPkValue()};
        for (int i = 0; i < entries.length; i++) {
            assertEquals(keys[i], column("frefprimarykey", entries[i]).longValue(), "entry " + i);
        }
        // The run's modify log lists exactly the two changed columns, in this order.
        assertEquals("ftranqty,frefprimarykey", DB.query(DBRoute.of("scm"),
                "SELECT fmodifiedfields FROM t_fmm_ecobommodifylog WHERE frunlogid = ?", new Object[] {lastRun},
                rs -> rs.next() ? rs.getString(1) : null));
    }

    @Test
    void pendingQtyClearedWithoutEstimateResults() {
        // No engine is registered here, so no estimate results exist. The run entries e11, e12,
        // e21 and e31 drop from 9 to 0, whereas e12 and e31 kept 9 when an engine ran.
        operate(bill(eb1, typeB), bill(eb3, typeB));
        DynamicObject[] entries = {e11, e12, e21, e31};
        for (DynamicObject entry : entries) {
            assertEquals(0, BigDecimal.ZERO.compareTo(column("ftranqty", entry)));
        }
        // e22 has status C, stays outside the run and keeps 9.
        assertEquals(0, BigDecimal.valueOf(9).compareTo(column("ftranqty", e22)));
        // e31's R2 group takes typeB's entry key here, and its smallest entry is e22 of eb2, even
        // though eb2 has no bill in this run.
        assertEquals(e22.getPkValue(), column("frefprimarykey", e31).longValue());
    }
}
