/*
 * Jobs 1-6 and 16: the app start fills the SDK slots, and the BOM, process route, manufacture
 * version and route material look-ups, the replace plan update and the report filter answer from
 * the seeded store through those slots.
 */
package kd.mmc.pdm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.sdk.mmc.pdm.PdmInitializer;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Tests that call each SDK slot of PdmInitializer against the store filled by Seed; most checks
 * use assertSame, so a look-up must return the very object that was saved, not an equal copy.
 */
class LookupServiceTest {

    /**
     * Manufacture version saved in the set-up and referenced by routeA, so a route query given
     * this version can only match routeA.
     */
    private DynamicObject version;
    /**
     * Route for Seed.matA in Seed.org with status "C" and enable "1", shared by the route, route
     * material and route map tests.
     */
    private DynamicObject routeA;

    @BeforeEach
    void seed() {
        // Runs first because the saves below refer to Seed.matA and Seed.org.
        Seed.standard();
        // Saved before routeA, which holds it in its "manuversion" field.
        version = Seed.save("pdm_manuversion", "number", "V1", "name", "Version 1");
        routeA = Seed.save("pdm_route", "number", "R-A", "materialid", Seed.matA, "createorg", Seed.org, "status", "C",
                "enable", "1", "manuversion", version);
    }

    /**
     * The cast means a primary key that is not a Long throws ClassCastException, and a null key
     * throws NullPointerException on unboxing.
     */
    private static long id(DynamicObject obj) {
        return (Long) obj.getPkValue();
    }

    @Test
    void appStartFillsEverySlot() throws Exception {
        // Clearing every public field first means the non-null check below can only pass if the
        // starter itself filled each slot.
        for (Field slot : PdmInitializer.class.getFields()) {
            slot.set(null, null);
        }
        new kd.mmc.pdm.mservice.appstart.PdmAppStarter().start();
        for (Field slot : PdmInitializer.class.getFields()) {
            assertNotNull(slot.get(null), slot.getName());
        }
        // One slot is also exercised end to end: the BOM id, passed as a long, must resolve to
        // "BOM-A".
        assertEquals("BOM-A", PdmInitializer.iBomQueryHelperServiceSdk.queryBomCacheById(id(Seed.bomA)).getString("number"));
    }

    @Test
    void bomLookups() {
        // Single BOM type id used as the type filter in the by-material queries below.
        Set<Long> types = Collections.singleton(id(Seed.bomType));
        // The id goes in as a String here, while the app-start test passes a long; both forms must
        // resolve to the same cached object.
        assertSame(Seed.bomA, PdmInitializer.iBomQueryHelperServiceSdk.queryBomCacheById(String.valueOf(id(Seed.bomA))));
        assertEquals(2, PdmInitializer.iBomQueryHelperServiceSdk.queryBomCacheBySet(new HashSet<>(Arrays.asList(id(Seed.bomA), id(Seed.bomB)))).size());
        assertSame(Seed.bomB, PdmInitializer.iBomQueryHelperServiceSdk.queryBomCacheByQFilter(new QFilter("materialid", "=", id(Seed.matB)).toArray()));
        // bomB's first entry, whose "entrymaterial" is Seed.matD; the entry look-up answers a map
        // keyed by this entry id.
        long entryId = (Long) Seed.bomB.getDynamicObjectCollection("entry").get(0).getPkValue();
        assertSame(Seed.matD, PdmInitializer.iBomQueryHelperServiceSdk.queryBomEntryBySet(Collections.singleton(entryId)).get(entryId).get("entrymaterial"));
        assertSame(Seed.bomA, PdmInitializer.iBomQueryHelperServiceSdk.queryBomCacheByMaterial(Seed.matA, id(Seed.org), null, types, Seed.VALID_FROM, "id", null));
        // The two getBomFromCache calls use different overloads (13 and 14 arguments); the second
        // passes only the material and the field list "id" and must still resolve bomB.
        assertSame(Seed.bomB, PdmInitializer.iBomQueryHelperServiceSdk.getBomFromCache(Seed.matB, id(Seed.org), null, types, null, null, null, null, null, null, Seed.VALID_FROM, "id", "number desc"));
        assertSame(Seed.bomB, PdmInitializer.iBomQueryHelperServiceSdk.getBomFromCache(Seed.matB, null, null, null, null, null, null, null, null, null, null, "id", null, null));
    }

    @Test
    @SuppressWarnings("unchecked")
    void bomBatchAnswersItsDataEmptyAndErrorShapes() {
        Map<String, Object> byMaterial = new HashMap<>();
        byMaterial.put("material", Seed.matB);
        byMaterial.put("orgID", id(Seed.org));
        // Goes through DispatchServiceHelper by app, module and service name, so the registered
        // service route is tested, not only the class.
        Map<String, Object> answer = (Map<String, Object>) DispatchServiceHelper.invokeBizService("mmc", "pdm", "IBomQueryHelperService",
                "getBomsFromCacheBatch", Collections.singletonList(byMaterial), "id", null);
        assertEquals("success", answer.get("status"));
        // The data list holds exactly bomB, the BOM for matB in the seeded org.
        assertEquals(Collections.singletonList(Seed.bomB), answer.get("data"));

        // An empty request list still answers with an empty "data" list rather than the error
        // shape.
        answer = new kd.mmc.pdm.mservice.BomQueryHelperServiceImpl().getBomsFromCacheBatch(Collections.emptyList(), "id", null);
        assertEquals(Collections.emptyList(), answer.get("data"));

        Map<String, Object> bad = new HashMap<>();
        // A value under "expendbomtime" that cannot be read as a date drives the method into its
        // error answer.
        bad.put("expendbomtime", "not a date");
        answer = new kd.mmc.pdm.mservice.BomQueryHelperServiceImpl().getBomsFromCacheBatch(Collections.singletonList(bad), "id", null);
        assertEquals("error", answer.get("status"));
        // The error shape carries "status" and "message" but no "data" key, and the message has
        // its "{0}" placeholder filled in.
        assertFalse(answer.containsKey("data"));
        assertTrue(((String) answer.get("message")).startsWith("批量查询BOM时发生未知系统错误: "), (String) answer.get("message"));
        assertFalse(((String) answer.get("message")).contains("{0}"));
    }

    @Test
    void processRouteLookups() {
        // Second route, for matB and without a manufacture version, so that by-material and batch
        // queries can tell the two routes apart.
        DynamicObject routeB = Seed.save("pdm_route", "number", "R-B", "materialid", Seed.matB, "createorg", Seed.org, "status", "C", "enable", "1");
        assertSame(routeA, PdmInitializer.iProcessRouteQueryHelperServiceSdk.queryProcessRouteCacheById(id(routeA)));
        assertEquals(2, PdmInitializer.iProcessRouteQueryHelperServiceSdk.queryProcessRouteCacheBySet(new HashSet<>(Arrays.asList(id(routeA), id(routeB)))).size());
        assertSame(routeB, PdmInitializer.iProcessRouteQueryHelperServiceSdk.queryProcessRouteCacheByMaterial(Seed.matB, Seed.org));
        assertSame(routeB, PdmInitializer.iProcessRouteQueryHelperServiceSdk.queryProcessRouteCacheByQFilter(new QFilter("number", "=", "R-B").toArray()));

        JSONObject info = new JSONObject();
        info.put("material", id(Seed.matB));
        // This batch answer is keyed by the material id as a String, while
        // queryProcessBatchRouteCacheByMaterial keys by the Long id.
        Map<String, Map<Object, DynamicObject>> batch = PdmInitializer.iProcessRouteQueryHelperServiceSdk.queryProcessRouteMapBatch(new JSONArray(Collections.singletonList(info)), "id");
        assertEquals(Collections.singleton(routeB), new HashSet<>(batch.get(String.valueOf(id(Seed.matB))).values()));
        Map<Long, Map<Object, DynamicObject>> byMaterial = PdmInitializer.iProcessRouteQueryHelperServiceSdk
                .queryProcessBatchRouteCacheByMaterial(new HashSet<>(Arrays.asList(id(Seed.matA), id(Seed.matC))), Seed.org, "id");
        assertEquals(Collections.singleton(routeA), new HashSet<>(byMaterial.get(id(Seed.matA)).values()));
        // matC has no route, yet its key must be present with an empty map; a missing key would
        // make get return null and throw here.
        assertTrue(byMaterial.get(id(Seed.matC)).isEmpty());
    }

    @Test
    void processRouteMapPicksOneRouteOrNone() {
        // Second route for matA, without a version; with no version given the map query must pick
        // it over routeA.
        DynamicObject second = Seed.save("pdm_route", "number", "R-A2", "materialid", Seed.matA, "createorg", Seed.org, "status", "C", "enable", "1");
        DynamicObject picked = PdmInitializer.iProcessRouteQueryHelperServiceSdk.queryProcessRouteMap(Seed.matA, Seed.org, null, null, null, null, null, null, "id");
        assertSame(second, picked);
        // Given the version, only routeA carries it, so routeA is picked.
        assertSame(routeA, PdmInitializer.iProcessRouteQueryHelperServiceSdk.queryProcessRouteMap(Seed.matA, Seed.org, version, null, null, null, null, null, "id"));
        // matD has no route at all, so the answer is null rather than an exception.
        assertNull(PdmInitializer.iProcessRouteQueryHelperServiceSdk.queryProcessRouteMap(Seed.matD, Seed.org, null, null, null, null, null, null, "id"));
    }

    @Test
    void manuVersionAndRouteMaterialLookups() {
        DynamicObject other = Seed.save("pdm_manuversion", "number", "V2", "name", "Version 2");
        assertEquals("Version 1", PdmInitializer.iManuVersionQueryHelperServiceSdk.queryManuVersionCacheById(id(version)).getString("name"));
        assertEquals(2, PdmInitializer.iManuVersionQueryHelperServiceSdk.queryManuVersionCacheBySet(new HashSet<>(Arrays.asList(id(version), id(other)))).size());
        assertSame(other, PdmInitializer.iManuVersionQueryHelperServiceSdk.queryManuVersionCacheByQFilter(new QFilter("number", "=", "V2").toArray()));

        DynamicObject routeMaterial = Seed.save("pdm_routematerial", "number", "RM-A", "bom", Seed.bomA, "route", routeA);
        assertSame(routeMaterial, PdmInitializer.iRouteMaterialQueryHelperServiceSdk.queryRouteMaterialCacheByBom(id(Seed.bomA), id(routeA)));
        // Same route but a different BOM gives null, so both keys must match.
        assertNull(PdmInitializer.iRouteMaterialQueryHelperServiceSdk.queryRouteMaterialCacheByBom(id(Seed.bomB), id(routeA)));
        assertSame(routeMaterial, PdmInitializer.iRouteMaterialQueryHelperServiceSdk.queryRouteMaterialCacheById(id(routeMaterial)));
        assertEquals(1, PdmInitializer.iRouteMaterialQueryHelperServiceSdk.queryRouteMaterialCacheBySet(Collections.singleton(id(routeMaterial))).size());
        assertSame(routeMaterial, PdmInitializer.iRouteMaterialQueryHelperServiceSdk.queryRouteMaterialCacheByQFilter(new QFilter("route", "=", id(routeA)).toArray()));
    }

    @Test
    void replacePlanIsSetAndCleared() {
        DynamicObject plan = Seed.save("mpdm_replaceplan", "number", "RP1");
        // Only bomA's second entry is listed for update; the first one is kept to prove that
        // unlisted entries stay unchanged.
        DynamicObject entry = Seed.bomA.getDynamicObjectCollection("entry").get(1);
        DynamicObject untouched = Seed.bomA.getDynamicObjectCollection("entry").get(0);
        Set<Long> ids = Collections.singleton((Long) entry.getPkValue());
        // "add" writes the group and the plan onto each listed entry and answers status true.
        JSONObject answer = PdmInitializer.iUpdateBomReplacePlanSdk.updateBom(id(Seed.bomA), ids, "G1", id(plan), "add");
        assertTrue(answer.getBooleanValue("status"));
        assertEquals("G1", entry.getString("entryreplacegroup"));
        assertSame(plan, entry.get("replaceplan"));
        assertNull(untouched.get("replaceplan"));

        // "delete" clears both fields: the group reads back as an empty string, not null, and the
        // plan as null.
        answer = PdmInitializer.iUpdateBomReplacePlanSdk.updateBom(id(Seed.bomA), ids, null, null, "delete");
        assertTrue(answer.getBooleanValue("status"));
        assertEquals("", entry.getString("entryreplacegroup"));
        assertNull(entry.get("replaceplan"));
    }

    @Test
    void replacePlanRejectsUnknownBomOrType() {
        // An id that no seeded BOM is expected to carry; the answer is status false and the
        // message must echo the id.
        JSONObject answer = PdmInitializer.iUpdateBomReplacePlanSdk.updateBom(3999999999L, Collections.singleton(1L), "G1", null, "add");
        assertFalse(answer.getBooleanValue("status"));
        assertTrue(answer.getString("message").contains("3999999999"));
        // An operation type other than "add" or "delete" is rejected, and the message names the
        // type it got.
        answer = PdmInitializer.iUpdateBomReplacePlanSdk.updateBom(id(Seed.bomA), Collections.singleton(1L), "G1", null, "move");
        assertFalse(answer.getBooleanValue("status"));
        assertTrue(answer.getString("message").contains("move"));
    }

    @Test
    void reportFilterGivesTheDataSetAsIs() {
        // One-row DataSet with a single "id" column.
        DataSet dataSet = new DataSet(new RowMeta(new String[] {"id"}), Collections.singletonList(new Object[] {1L}));
        // For "forward" the filter must return the same DataSet instance untouched.
        assertSame(dataSet, PdmInitializer.iBomReportFilterServiceSdk.bomReportFilter(dataSet, null, "forward"));
    }
}
