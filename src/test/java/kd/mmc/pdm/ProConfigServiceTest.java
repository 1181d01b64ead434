/*
 * Product configuration jobs: the seven configuration queries (job 8), the configurator form
 * parameters and the roll-back of bills' configurations (job 9), and a configured-code expansion
 * through bomExpandForMulType. On the standard seed, a configurable product P has two configured
 * codes: code1 (for sales order SO-1) with features COLOR=RED (price-related) and SIZE=L and BOM
 * lines B 2/1 variable and C 3/2 fixed; code2 (for another bill) with COLOR=BLUE and line D 1/4 variable.
 */
package kd.mmc.pdm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.sdk.mmc.pdm.PdmInitializer;
import kd.sdk.mmc.pdm.ProConifgListQueryHelperServiceSdk;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Tests the product configuration slots of PdmInitializer against a sales order, a configurable
 * material and two configured codes built in the set-up; results are read back as JSON or as the
 * form parameter object.
 */
class ProConfigServiceTest {

    /**
     * Source bill id for code2 that no saved bill has, so rolling back the order leaves code2 in
     * place.
     */
    private static final long OTHER_BILL = 3000000999L;

    private DynamicObject matP;
    private DynamicObject code1;
    private DynamicObject code2;
    private DynamicObject order;
    private DynamicObject orderEntry;

    @BeforeEach
    void seed() {
        Seed.standard();
        matP = Seed.save("bd_material", "number", "P", "name", "P", "configproperties", "2", "baseunit", Seed.unit);
        order = Seed.save("sm_salorder", "billno", "SO-1", "org", Seed.org);
        // The entry is added and the order saved again so the entry has a primary key before code1
        // stores it as its "srcentryid".
        orderEntry = Seed.entry(order, "billentry", "materialmasterid", matP);
        SaveServiceHelper.save(new DynamicObject[] {order});
        code1 = code("CC-1", id(order), "RED", "L");
        line(code1, Seed.matB, "A", 2, 1);
        line(code1, Seed.matC, "B", 3, 2);
        // Not tied to the order, so its "srcentryid" is 0.
        code2 = code("CC-2", OTHER_BILL, "BLUE", "M");
        line(code2, Seed.matD, "A", 1, 4);
    }

    /**
     * Saves a configured code for matP, then adds COLOR (price-related) and SIZE (not
     * price-related) feature rows and saves again; only a code of the set-up order gets that
     * order's entry id, any other gets 0.
     */
    private DynamicObject code(String number, long billId, String color, String size) {
        DynamicObject code = Seed.save("mpdm_configuredcode", "number", number, "material", matP, "srcbillid", billId,
                "srcentryid", billId == id(order) ? id(orderEntry) : 0L);
        Seed.entry(code, "featureentry", "feature", "COLOR", "featurevalue", color, "ispricerelation", true);
        Seed.entry(code, "featureentry", "feature", "SIZE", "featurevalue", size, "ispricerelation", false);
        SaveServiceHelper.save(new DynamicObject[] {code});
        return code;
    }

    /**
     * Appends one BOM row to a code with its quantity type and its numerator/denominator fraction,
     * and saves at once so later reads see the row.
     */
    private static void line(DynamicObject code, DynamicObject material, String qtyType, int numerator, int denominator) {
        Seed.entry(code, "bomentry", "entrymaterial", material, "entryunit", Seed.unit, "entryqtytype", qtyType,
                "entryqtynumerator", BigDecimal.valueOf(numerator), "entryqtydenominator", BigDecimal.valueOf(denominator));
        SaveServiceHelper.save(new DynamicObject[] {code});
    }

    private static long id(DynamicObject obj) {
        return (Long) obj.getPkValue();
    }

    /**
     * Shortcut to the configuration query slot, read on each call.
     */
    private static ProConifgListQueryHelperServiceSdk sdk() {
        return PdmInitializer.proConifgListQueryHelperServiceSdk;
    }

    /**
     * Compares with compareTo, so scale is ignored ("1.5" equals "1.50"), and the actual value is
     * turned into a String first, so any numeric or text type works.
     */
    private static void assertQty(String expected, Object actual) {
        assertEquals(0, new BigDecimal(expected).compareTo(new BigDecimal(String.valueOf(actual))), expected + " <> " + actual);
    }

    /** The configured BOM rows of a code in a configurator answer, by entry material number. */
    private static Map<String, JSONObject> rows(JSONObject answer, DynamicObject code) {
        // Fails fast on an unsuccessful answer; the rows sit in "data" under the code id as a
        // String.
        assertTrue(answer.getBooleanValue("success"));
        return byMaterial(answer.getJSONObject("data").getJSONArray(String.valueOf(id(code))));
    }

    /**
     * Loads each row's "entrymaterial" by id and keys the row by that material's number, so two
     * rows with the same material number would leave only the last one.
     */
    private static Map<String, JSONObject> byMaterial(JSONArray rows) {
        Map<String, JSONObject> byMaterial = new HashMap<>();
        for (int i = 0; i < rows.size(); i++) {
            JSONObject row = rows.getJSONObject(i);
            DynamicObject material = BusinessDataServiceHelper.loadSingle(row.getLong("entrymaterial"), "bd_material");
            byMaterial.put(material.getString("number"), row);
        }
        return byMaterial;
    }

    @Test
    void productListAndFeatureListOfConfiguredCodes() {
        JSONObject list = sdk().getJsonProductListByConfigId(List.of(id(code1), id(code2)));
        JSONObject item = list.getJSONObject("data").getJSONObject(String.valueOf(id(code1)));
        assertEquals("CC-1", item.getString("number"));
        assertEquals(id(matP), item.getLongValue("materialid"));
        assertEquals("P", item.getString("materialnumber"));
        assertEquals("RED", item.getJSONObject("features").getString("COLOR"));
        assertEquals("BLUE", list.getJSONObject("data").getJSONObject(String.valueOf(id(code2)))
                .getJSONObject("features").getString("COLOR"));

        // false asks for every feature of each code; true keeps only the price-related ones, which
        // leaves code2 with COLOR alone.
        Map<String, Object> all = sdk().getJsonProdConfigFeatureList(false, List.of(id(code1)));
        assertEquals(Set.of(String.valueOf(id(code1))), all.keySet());
        assertEquals(Map.of("COLOR", "RED", "SIZE", "L"), all.get(String.valueOf(id(code1))));
        Map<String, Object> priced = sdk().getJsonProdConfigFeatureList(true, List.of(id(code1), id(code2)));
        assertEquals(Map.of("COLOR", "BLUE"), priced.get(String.valueOf(id(code2))));
    }

    @Test
    void configuredBomRowsByFeatureWorkOrderBatchAndVariantMaterial() {
        JSONObject params = new JSONObject();
        params.put("configCodeList", List.of(id(code1)));
        params.put("num", 4);
        Map<String, JSONObject> rows = rows(sdk().getProdConfigListByFeature(params.toJSONString()), code1);
        // B variable: 4 x 2/1 = 8; C fixed: 3/2 = 1.5.
        assertEquals(2, rows.size());
        // Only first-level rows come back, since the configured codes hold a single BOM level.
        assertEquals("1", rows.get("B").getString("level"));
        assertQty("8", rows.get("B").get("commonused"));
        assertQty("1.5", rows.get("C").get("commonused"));
        assertEquals("B", rows.get("C").getString("entryqtytype"));

        JSONObject workOrder = new JSONObject();
        // The work-order form passes the codes as a map of code id to 0; with num 2, B gives 2 x
        // 2/1 = 4.
        workOrder.put("configCodeList", Map.of(String.valueOf(id(code1)), 0L));
        workOrder.put("num", 2);
        assertQty("4", rows(sdk().getConfigBomForWorkOrder(workOrder.toJSONString()), code1).get("B").get("commonused"));

        params.put("configCodeList", List.of(id(code1), id(code2)));
        String batch = params.toJSONString();
        // With num 4, D (variable, 1/4) gives 4 x 1/4 = 1.
        assertQty("1", rows(sdk().getBatchProdConfigListByFeature(batch), code2).get("D").get("commonused"));
        code2.getDynamicObjectCollection("bomentry").get(0).set("entryqtynumerator", BigDecimal.valueOf(3));
        SaveServiceHelper.save(new DynamicObject[] {code2});
        // Answered from the cache until it is cleared.
        assertQty("1", rows(sdk().getBatchProdConfigListByFeature(batch), code2).get("D").get("commonused"));
        // Clearing with the same request string makes the next call read the store: D is now 4 x
        // 3/4 = 3.
        sdk().clearConfigBomExpandCache(batch);
        assertQty("3", rows(sdk().getBatchProdConfigListByFeature(batch), code2).get("D").get("commonused"));

        JSONObject byVariant = new JSONObject();
        // Looked up by the variant material: matP has both codes, so both come back; matA has none
        // and gives an empty "data".
        byVariant.put("varMatList", List.of(id(matP)));
        byVariant.put("num", 1);
        JSONObject answer = sdk().getBatchProdConfigListByVarMat(byVariant.toJSONString());
        assertEquals(Set.of(String.valueOf(id(code1)), String.valueOf(id(code2))), answer.getJSONObject("data").keySet());
        byVariant.put("varMatList", List.of(id(Seed.matA)));
        assertTrue(sdk().getBatchProdConfigListByVarMat(byVariant.toJSONString()).getJSONObject("data").isEmpty());
    }

    /**
     * Full set of bill keys the configurator parameters need; the key "billype" is used as it
     * stands.
     */
    private Map<String, Object> billParams() {
        Map<String, Object> paras = new HashMap<>();
        paras.put("srcentity", "sm_salorder");
        paras.put("srcentryentity", "billentry");
        paras.put("srcid", String.valueOf(id(order)));
        paras.put("srcentryid", String.valueOf(id(orderEntry)));
        paras.put("billype", "sm_salorder");
        return paras;
    }

    @Test
    void salesBillEntryGivesConfiguratorParametersWithItsOrgAndMaterial() {
        Map<String, Object> paras = billParams();
        // The method writes an "error" entry into the passed map, which is the empty string on
        // success.
        FormShowParameter shown = (FormShowParameter) PdmInitializer.iSimulaMatchServiceSdk.getFormShowParameter(paras);
        assertNotNull(shown, String.valueOf(paras.get("error")));
        assertEquals("", paras.get("error"));
        assertEquals("pdm_productconfig", shown.getFormId());
        assertEquals(ShowType.MainNewTabPage, shown.getOpenStyle().getShowType());
        assertEquals(String.valueOf(id(Seed.org)), shown.getCustomParam("org"));
        assertEquals(String.valueOf(id(matP)), shown.getCustomParam("material"));
    }

    @Test
    void missingParametersSimulationModeAndNotFound() {
        // Each pair gives a key and the error expected while that key is still missing; the loop
        // calls with the keys added so far, checks the error, then adds the next key, so the first
        // call uses an empty map.
        String[][] steps = {{"srcentity", "单据实体参数不存在。"}, {"srcentryentity", "单据分录实体参数不存在。"},
            {"srcid", "单据内码参数不存在。"}, {"srcentryid", "单据分录内码参数不存在。"}, {"billype", "单据类型参数不存在。"}};
        Map<String, Object> full = billParams();
        Map<String, Object> paras = new HashMap<>();
        for (String[] step : steps) {
            assertNull(PdmInitializer.iSimulaMatchServiceSdk.getFormShowParameter(paras));
            assertEquals(step[1], paras.get("error"));
            paras.put(step[0], full.get(step[0]));
        }

        // With "simula" set to "TRUE" no bill keys are needed; the given material is passed
        // through as a custom parameter and the custom "error" is empty.
        Map<String, Object> simula = new HashMap<>(Map.of("simula", "TRUE", "material", "42"));
        FormShowParameter shown = (FormShowParameter) PdmInitializer.iSimulaMatchServiceSdk.getFormShowParameter(simula);
        assertEquals("pdm_productconfig", shown.getFormId());
        assertEquals("42", shown.getCustomParam("material"));
        assertEquals("", shown.getCustomParam("error"));

        Map<String, Object> other = billParams();
        // A bill type with no configurator match answers null and sets the not-found error.
        other.put("billype", "pm_purorder");
        assertNull(PdmInitializer.iSimulaMatchServiceSdk.getFormShowParameter(other));
        assertEquals("未找到匹配的选配模拟器参数。", other.get("error"));
    }

    @Test
    void rollbackRemovesTheBillsConfiguredCodes() {
        // Removes the configured codes whose source bill is the order: code1 goes, while code2,
        // which belongs to OTHER_BILL, stays.
        PdmInitializer.iSimulaMatchServiceSdk.backProductConfigure(Set.of(id(order)));
        assertNull(BusinessDataServiceHelper.loadSingle(id(code1), "mpdm_configuredcode"));
        assertNotNull(BusinessDataServiceHelper.loadSingle(id(code2), "mpdm_configuredcode"));
    }

    @Test
    void configuredCodeWithoutBomExpandsFromTheConfigurator() {
        JSONObject req = new JSONObject();
        req.put("materialid", id(matP));
        req.put("org", id(Seed.org));
        req.put("expandConfig", id(Seed.expandConfig));
        req.put("searchDate", "2024-06-01");
        req.put("num", 3);
        req.put("showtype", "A");
        req.put("configcode", id(code1));
        // The request is sent as a JSON array of one; the answer is an array whose first element
        // belongs to that request.
        JSONObject answer = JSON.parseArray(PdmInitializer.iBomSearchServiceSdk.bomExpandForMulType(
                JSON.toJSONString(List.of(req)))).getJSONObject(0);
        // On failure the reason sits under "detialmsg", shown as the assertion message.
        assertTrue(answer.getBooleanValue("success"), answer.getString("detialmsg"));
        // The expanded rows are not in the answer itself but in the distributed cache
        // "mmc-fmm-bomsearch" under the answer's "dataKey".
        JSONArray cached = JSON.parseArray(CacheFactory.getCommonCacheFactory()
                .getDistributeSessionlessCache("mmc-fmm-bomsearch").get(answer.getString("dataKey")));
        // code1's own two BOM rows come back even though matP has no BOM of its own.
        assertEquals(2, cached.size());
        Map<String, JSONObject> rows = byMaterial(cached);
        // B variable: 3 x 2/1 = 6; C fixed: 3/2 = 1.5.
        assertQty("6", rows.get("B").get("commonused"));
        assertQty("1.5", rows.get("C").get("commonused"));
    }
}
