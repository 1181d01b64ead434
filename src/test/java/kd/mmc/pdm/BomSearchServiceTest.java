/*
 * BOM search jobs (where-used, forward expansions, route expansion, all-level search, dead-loop and
 * completeness checks, BOMs of materials) on the standard seed, checked against hand counts.
 */
package kd.mmc.pdm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.sdk.mmc.pdm.IBomSearchServiceSdk;
import kd.sdk.mmc.pdm.PdmInitializer;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Every test runs on a fresh Seed.standard() data set and calls the search service through the
 * PdmInitializer slot. bomDeadLoopCheck and bomCompletenessCheck are reached by dispatch instead,
 * because IBomSearchServiceSdk does not declare them.
 */
class BomSearchServiceTest {

    private IBomSearchServiceSdk sdk;

    @BeforeEach
    void seed() {
        Seed.standard();
        // Read after seeding. If the slot is still null, every test fails with a
        // NullPointerException at its first call.
        sdk = PdmInitializer.iBomSearchServiceSdk;
    }

    /**
     * The cast assumes Long primary keys; any other key type throws ClassCastException here.
     */
    private static long id(DynamicObject obj) {
        return (Long) obj.getPkValue();
    }

    /**
     * Builds one forward expansion request for the material in the seeded org and expand
     * definition, dated 2024-06-01. num is the demand that row quantities are scaled by (num 2
     * gives B 2 x 2/1 = 4), and showtype picks the layout, A, B or D in these tests.
     */
    private static JSONObject request(DynamicObject material, int num, String showtype) {
        JSONObject req = new JSONObject();
        req.put("materialid", id(material));
        req.put("org", id(Seed.org));
        req.put("expandConfig", id(Seed.expandConfig));
        req.put("searchDate", "2024-06-01");
        req.put("num", num);
        req.put("showtype", showtype);
        return req;
    }

    /**
     * Wraps a request into a one-element JSON array, the text form that the multi-request search
     * methods take.
     */
    private static String one(JSONObject req) {
        return JSON.toJSONString(List.of(req));
    }

    /** The single answer of a one-request call. */
    private static JSONObject answer(String result) {
        // Fails unless the service answered with exactly one element, matching the single request
        // sent.
        JSONArray answers = JSON.parseArray(result);
        assertEquals(1, answers.size());
        return answers.getJSONObject(0);
    }

    /** The cached rows of a successful answer. */
    private static JSONArray cached(JSONObject answer) {
        // The answer must report success, and detialmsg (spelled as the service spells it) is
        // shown if not. The rows are not in the answer but in the mmc-fmm-bomsearch distributed
        // cache under dataKey, and count must equal their number.
        assertTrue(answer.getBooleanValue("success"), answer.getString("detialmsg"));
        JSONArray rows = JSON.parseArray(CacheFactory.getCommonCacheFactory()
                .getDistributeSessionlessCache("mmc-fmm-bomsearch").get(answer.getString("dataKey")));
        assertEquals(answer.getIntValue("count"), rows.size());
        return rows;
    }

    /**
     * Full round trip for bomExpandForMulType: send one request, check the single answer, then
     * fetch its cached rows.
     */
    private JSONArray expand(JSONObject req) {
        return cached(answer(sdk.bomExpandForMulType(one(req))));
    }

    /**
     * Linear scan returning the first row whose entrymaterial equals the material's id, so where a
     * material appears twice only its first row is checked.
     */
    private static JSONObject row(JSONArray rows, DynamicObject material) {
        for (int i = 0; i < rows.size(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if (row.getLongValue("entrymaterial") == id(material)) {
                return row;
            }
        }
        throw new AssertionError("no row of " + material.getString("number") + " in " + rows);
    }

    /**
     * compareTo ignores scale, so 4 matches 4.00. String.valueOf lets actual be a Number or a
     * String.
     */
    private static void assertQty(String expected, Object actual) {
        assertEquals(0, new BigDecimal(expected).compareTo(new BigDecimal(String.valueOf(actual))),
                expected + " <> " + actual);
    }

    /**
     * baseQty is sent as a String and is the quantity the upward roll starts from; 3 gives 1.5 at
     * level 1 and 3 at level 2 in the first test.
     */
    private static Map<String, Serializable> whereUsed(DynamicObject material, String baseQty) {
        Map<String, Serializable> req = new HashMap<>();
        req.put("usingOrgId", id(Seed.org));
        req.put("materialId", id(material));
        req.put("expandDefId", id(Seed.expandConfig));
        req.put("baseQty", baseQty);
        return req;
    }

    /** Where-used rows by level, from the cached data set. */
    private Map<String, Row> reverseRows(Map<String, Serializable> req, int expectedCount) {
        Map<String, Object> res = sdk.reverseLookup(req);
        // status must be Boolean.TRUE; otherwise message explains the failure.
        assertEquals(Boolean.TRUE, res.get("status"), String.valueOf(res.get("message")));
        @SuppressWarnings("unchecked")
        Map<String, Object> data = (Map<String, Object>) res.get("data");
        assertEquals(expectedCount, data.get("rowCount"));
        // The rows come from Algo's cached data set named by data.cacheId, read from index 0 for
        // expectedCount rows. Keying by level means that two rows of the same level leave only the
        // later one in the map.
        Map<String, Row> byLevel = new HashMap<>();
        DataSet ds = Algo.getCacheDataSet((String) data.get("cacheId")).toDataSet(0, expectedCount);
        for (Row row : ds) {
            byLevel.put(row.getString("level"), row);
        }
        return byLevel;
    }

    /**
     * bomE is built before the lookup so that its use of D is present yet must not surface. Two
     * rows, one per level, prove the engineering-type BOM was skipped.
     */
    @Test
    void reverseLookupGoesUpThroughTheBomsUsingTheMaterial() {
        // E's BOM uses D too, but is of a type the expand definition does not list.
        DynamicObject bomE = Seed.bom(Seed.material("E"));
        bomE.set("type", Seed.save("mpdm_bomtype", "number", "ENG", "name", "Engineering"));
        Seed.bomEntry(bomE, Seed.matD, "A", 5, 1);
        Map<String, Row> rows = reverseRows(whereUsed(Seed.matD, "3"), 2);
        // D is used 1/2 in bomB (3 x 1/2 = 1.5), B 2/1 in bomA (1.5 x 2 = 3).
        assertEquals(id(Seed.bomB), rows.get("1").getLong("bomid"));
        assertEquals(id(Seed.matB), rows.get("1").getLong("materialid"));
        assertQty("1.5", rows.get("1").get("commonused"));
        assertEquals(id(Seed.bomA), rows.get("2").getLong("bomid"));
        assertQty("3", rows.get("2").get("commonused"));
    }

    /**
     * A whole-number unit (precision 0) on bomB's D entry rounds the first level up, while the
     * second level, in the seeded unit, keeps two decimals. toPlainString checks scale here,
     * unlike assertQty.
     */
    @Test
    void reverseLookupRoundsQuantitiesByUnitPrecision() {
        DynamicObject wholeUp = Seed.save("bd_measureunits", "number", "SET", "precision", 0, "precisionaccount", "3");
        Seed.bomB.getDynamicObjectCollection("entry").get(0).set("entryunit", wholeUp);
        // Saved before the lookup so that the changed unit is stored.
        SaveServiceHelper.save(new DynamicObject[] {Seed.bomB});
        Map<String, Row> rows = reverseRows(whereUsed(Seed.matD, "1"), 2);
        // 0.5 rounds up to 1 in the whole unit; 0.5 x 2 = 1 keeps two decimals in PCS.
        assertEquals("1", rows.get("1").getBigDecimal("commonused").toPlainString());
        // The denominator stays 2 because the rounding touches only commonused.
        assertEquals("2", rows.get("1").getBigDecimal("entryqtydenominator").toPlainString());
        assertEquals("1.00", rows.get("2").getBigDecimal("commonused").toPlainString());
    }

    @Test
    void bomExpandForMulTypeGivesShowTypesABAndD() {
        // Showtype A gives one row per material with its level, and D's materialid holds its
        // parent B.
        JSONArray all = expand(request(Seed.matA, 2, "A"));
        // B: 2 x 2/1 = 4; D below B: 4 x 1/2 = 2; C fixed: 3/1 = 3.
        assertEquals(3, all.size());
        assertEquals("1", row(all, Seed.matB).getString("level"));
        assertQty("4", row(all, Seed.matB).get("commonused"));
        assertEquals("2", row(all, Seed.matD).getString("level"));
        assertEquals(id(Seed.matB), row(all, Seed.matD).getLongValue("materialid"));
        assertQty("2", row(all, Seed.matD).get("commonused"));
        assertQty("3", row(all, Seed.matC).get("commonused"));
        JSONObject undated = request(Seed.matA, 2, "A");
        undated.remove("searchDate");
        // No search date means now, which lies inside every entry's validity.
        assertEquals(3, expand(undated).size());

        // Showtype B puts B first and still gives three rows, since no material occurs twice in
        // this tree.
        JSONArray summed = expand(request(Seed.matA, 2, "B"));
        assertEquals(3, summed.size());
        assertEquals(id(Seed.matB), summed.getJSONObject(0).getLongValue("entrymaterial"));
        assertQty("4", row(summed, Seed.matB).get("commonused"));

        // Marks bomA's first entry, B, as a jump level and saves it before the showtype D call.
        Seed.bomA.getDynamicObjectCollection("entry").get(0).set("entryisjumplevel", true);
        SaveServiceHelper.save(new DynamicObject[] {Seed.bomA});
        JSONArray jumped = expand(request(Seed.matA, 2, "D"));
        // The jump-level row B is dropped; D below it takes its level.
        assertEquals(2, jumped.size());
        assertEquals("1", row(jumped, Seed.matD).getString("level"));
        assertQty("2", row(jumped, Seed.matD).get("commonused"));
    }

    @Test
    void entryUnitQtyOfFixedAndVariableRows() {
        DynamicObject matE = Seed.material("E");
        DynamicObject matF = Seed.material("F");
        // E is added under bomB as fixed type B, 4 per 1; F is added under a new BOM of C as
        // variable type A, 5 per 1.
        Seed.bomEntry(Seed.bomB, matE, "B", 4, 1);
        Seed.bomEntry(Seed.bom(Seed.matC), matF, "A", 5, 1);
        JSONArray rows = expand(request(Seed.matA, 2, "A"));
        // Five rows: B, D, E, C and F. B's entryunitqty is commonused 4 over demand 2, which gives
        // 2.
        assertEquals(5, rows.size());
        assertQty("2", row(rows, Seed.matB).get("entryunitqty"));
        // Variable D: commonused 2 x denominator 2 / demand 2.
        assertQty("2", row(rows, Seed.matD).get("entryunitqty"));
        // Fixed E below B: 4/1, whatever the demand.
        assertQty("4", row(rows, matE).get("commonused"));
        assertQty("4", row(rows, matE).get("entryunitqty"));
        // Variable F below fixed C: 3 x 5 = 15, not divided by the demand, and marked fixed.
        assertEquals("1", row(rows, matF).getString("parentfxd"));
        assertQty("15", row(rows, matF).get("entryunitqty"));
        assertEquals("B", row(rows, matF).getString("entryqtytype"));
    }

    @Test
    void aBomIdOverridesVersionAndWbs() {
        DynamicObject version = Seed.save("bd_bomversion_new", "number", "V2");
        DynamicObject wbs = Seed.save("bd_wbs", "number", "W1");
        // A second BOM of A, with version V2 and WBS W1, holds only C at 7 per 1, so the first
        // call, matching that version and WBS, expands to that single row.
        DynamicObject other = Seed.bom(Seed.matA);
        other.set("version", version);
        other.set("wbs", wbs);
        Seed.bomEntry(other, Seed.matC, "A", 7, 1);
        JSONObject req = request(Seed.matA, 1, "A");
        req.put("version", id(version));
        req.put("wbs", id(wbs));
        assertEquals(1, expand(req).size());
        // With bomId set, bomA's three rows come back although version and WBS still point at the
        // other BOM.
        req.put("bomId", id(Seed.bomA));
        JSONArray rows = expand(req);
        assertEquals(3, rows.size());
        assertEquals(id(Seed.bomA), row(rows, Seed.matB).getLongValue("bomid"));
    }

    @Test
    void bomExpandByRouteKeepsTheRouteMaterials() {
        // Route R1 of A, in the seeded org, has status C and is enabled. Its route material links
        // bomA and R1 and lists only bomA's second entry, C, by its entry id.
        DynamicObject route = Seed.save("pdm_route", "number", "R1", "materialid", Seed.matA, "createorg", Seed.org,
                "status", "C", "enable", "1");
        DynamicObject routeMaterial = Seed.save("pdm_routematerial", "number", "RM1", "bom", Seed.bomA, "route", route);
        long cEntryId = (Long) Seed.bomA.getDynamicObjectCollection("entry").get(1).getPkValue();
        Seed.entry(routeMaterial, "entry", "bomentryid", cEntryId, "entrymaterial", Seed.matC);
        SaveServiceHelper.save(new DynamicObject[] {routeMaterial});
        JSONObject req = request(Seed.matA, 2, "A");
        JSONArray rows = cached(answer(sdk.bomExpandByRoute(one(req))));
        // Only the route's material remains, and C, being fixed, keeps 3 despite demand 2.
        assertEquals(1, rows.size());
        assertQty("3", row(rows, Seed.matC).get("commonused"));
    }

    @Test
    void allLevelForwardSearchCachesUnderItsKey() {
        // This search names the BOM by id rather than by material, and uses time and type instead
        // of searchDate and showtype.
        JSONObject req = new JSONObject();
        req.put("id", id(Seed.bomA));
        req.put("time", "2024-06-01");
        req.put("num", 2);
        req.put("type", "A");
        JSONObject answer = answer(sdk.allLevelForwardSearch(one(req)));
        // The cache key joins BOM id, num, time and type with hyphens and ends in null for this
        // request; for example, BOM id 123 would give 123-2-2024-06-01-A-null.
        assertEquals(id(Seed.bomA) + "-2-2024-06-01-A-null", answer.getString("dataKey"));
        JSONArray rows = cached(answer);
        assertEquals(3, rows.size());
        assertQty("2", row(rows, Seed.matD).get("commonused"));
        assertQty("2", row(rows, Seed.matD).get("entryunitqty"));
    }

    @Test
    void deadLoopIsReportedAndCompletenessTakesUnauditedBoms() {
        // The checks are called by dispatch with the same one-request text.
        String req = one(request(Seed.matA, 1, "A"));
        JSONObject clean = answer((String) DispatchServiceHelper.invokeBizService("mmc", "pdm", "IBomSearchService",
                "bomDeadLoopCheck", req));
        assertTrue(clean.getBooleanValue("success"));

        // A BOM of D containing A closes the cycle A, B, D, A, which the next check must report by
        // naming D and A.
        Seed.bomEntry(Seed.bom(Seed.matD), Seed.matA, "A", 1, 1);
        JSONObject loop = answer((String) DispatchServiceHelper.invokeBizService("mmc", "pdm", "IBomSearchService",
                "bomDeadLoopCheck", req));
        assertFalse(loop.getBooleanValue("success"));
        assertEquals("BOM存在死循环：物料D的下级物料A同时是其上级物料。", loop.getString("msg"));

        // Setting bomB's status to A and saving it drops bomB from the expansion, leaving B and C,
        // while the completeness check still walks bomB.
        Seed.bomB.set("status", "A");
        SaveServiceHelper.save(new DynamicObject[] {Seed.bomB});
        assertEquals(2, expand(request(Seed.matA, 1, "A")).size());
        JSONObject complete = answer((String) DispatchServiceHelper.invokeBizService("mmc", "pdm",
                "IBomSearchService", "bomCompletenessCheck", req));
        // B, D below it (unaudited bomB), A below D (the loop, not expanded again), C.
        assertEquals(4, JSON.parseArray(complete.getString("msg")).size());
    }

    @Test
    void getMaterialAllBomListsEachMaterialsBoms() {
        Map<Long, Set<Long>> boms = sdk.getMaterialAllBom(Set.of(id(Seed.matA), id(Seed.matB), id(Seed.matC)));
        assertEquals(Set.of(id(Seed.bomA)), boms.get(id(Seed.matA)));
        assertEquals(Set.of(id(Seed.bomB)), boms.get(id(Seed.matB)));
        // A material without BOMs maps to an empty set rather than being left out of the map.
        assertEquals(Set.of(), boms.get(id(Seed.matC)));
    }

    @Test
    void badRequestsGetTheirErrorAnswers() {
        // Each reverseLookup failure comes back as a message: missing using org, material and
        // feature category given together, and maxDepth outside 1 to 30.
        Map<String, Serializable> noOrg = whereUsed(Seed.matD, "1");
        noOrg.remove("usingOrgId");
        assertEquals("使用组织不能为空。", sdk.reverseLookup(noOrg).get("message"));
        Map<String, Serializable> both = whereUsed(Seed.matD, "1");
        both.put("featureCategoryId", 4100000000L);
        assertEquals("物料与特征类不能同时为空或同时存在，请仅选择一个维度进行查询。", sdk.reverseLookup(both).get("message"));
        Map<String, Serializable> deep = whereUsed(Seed.matD, "1");
        deep.put("maxDepth", 31);
        assertEquals("“展开层数=31”不符合传递要求：只允许传入[1, 30]之内的整数。", sdk.reverseLookup(deep).get("message"));

        // An empty request array answers with an empty string, not with an empty array.
        assertEquals("", sdk.bomExpandForMulType("[]"));
        // The same unresolvable material id yields a different message from each method:
        // bomExpandForMulType reports missing conditions, while bomExpandByRoute names the
        // materialid value it could not resolve.
        JSONObject unknown = request(Seed.matA, 1, "A");
        unknown.put("materialid", 4200000000L);
        String one = one(unknown);
        assertEquals("查询条件缺失，请检查物料、BOMID、BOM展开设置。", answer(sdk.bomExpandForMulType(one)).getString("msg"));
        assertEquals("传入条件中的“materialid”字段数据“4200000000”无法找到对应的物料编码。",
                answer(sdk.bomExpandByRoute(one)).getString("msg"));

        // Without expandConfig, the route search falls back to the definition numbered PP01, which
        // the rename to OTHER hides, so no definition is found.
        JSONObject noConfig = request(Seed.matA, 1, "A");
        noConfig.remove("expandConfig");
        Seed.expandConfig.set("number", "OTHER");
        assertEquals("无法找到BOM展开设置数据，请检查传入条件中的“expandConfig”参数或与之的“PP01”展开设置。",
                answer(sdk.bomExpandByRoute(one(noConfig))).getString("msg"));

        // With PP01 restored but its BOM type list emptied, the definition is found, yet no BOM of
        // A qualifies.
        Seed.expandConfig.getDynamicObjectCollection("probomtype").clear();
        Seed.expandConfig.set("number", "PP01");
        JSONObject typeless = request(Seed.matA, 1, "A");
        assertEquals("物料A在BOM展开定义PP01的BOM类型中不存在满足条件的BOM数据。",
                answer(sdk.bomExpandForMulType(one(typeless))).getString("msg"));
    }
}
