/*
 * Example: does the platform's part and no more. It seeds a few records into the platform
 * stand-in's store (an org, a unit, materials, a two-level BOM, a manufacture version, a process
 * route and its route material), starts the app as the platform does, then calls jobs through the
 * PdmInitializer slots and prints what comes back.
 */
package kd.mmc.pdm.example;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.mmc.pdm.mservice.appstart.PdmAppStarter;
import kd.sdk.mmc.pdm.PdmInitializer;

public class PdmExample {

    private static final Date FROM = new GregorianCalendar(2020, 0, 1).getTime();
    private static final Date TO = new GregorianCalendar(2100, 0, 1).getTime();

    public static void main(String[] args) {
        // Each save call takes alternating field names and values; the records saved here are
        // passed as values into later records, so creation order follows their references.
        DynamicObject org = save("bos_org", "number", "ORG1", "name", "Plant 1");
        DynamicObject unit = save("bd_measureunits", "number", "PCS", "name", "Pieces", "precision", 2, "precisionaccount", "1");
        DynamicObject bomType = save("mpdm_bomtype", "number", "PRD", "name", "Production");
        // The expand definition is filled by hand because it needs a row in probomtype, the
        // purpose-A type list; the materials below have configproperties "1", so
        // BOMExpandConfigBusiness picks purpose A and child BOMs are looked up only with type PRD.
        DynamicObject expand = BusinessDataServiceHelper.newDynamicObject("mpdm_bomexpandconfig");
        set(expand, "number", "PP01", "name", "Default", "status", "C", "enable", "1");
        set(expand.getDynamicObjectCollection("probomtype").addNew(), "fbasedataid", bomType);
        save(expand);
        DynamicObject bike = material("BIKE", unit);
        DynamicObject wheel = material("WHEEL", unit);
        DynamicObject frame = material("FRAME", unit);
        DynamicObject spoke = material("SPOKE", unit);
        // Each line array is material, quantity type, numerator, denominator; with type A
        // (variable) and a demand of 10, BomForwardSearchBusiness gives WHEEL 10 x 2 / 1 = 20 and
        // FRAME 10 x 1 / 1 = 10.
        DynamicObject bikeBom = bom(bike, org, bomType, new Object[] {wheel, "A", 2, 1}, new Object[] {frame, "A", 1, 1});
        // WHEEL gets its own BOM so the expansion has a second level: SPOKE uses 20 x 36 / 1 = 720
        // for 10 bikes.
        bom(wheel, org, bomType, new Object[] {spoke, "A", 36, 1});
        DynamicObject version = save("pdm_manuversion", "number", "V1", "name", "Version 1");
        // Status "C" and enable "1" match the filters queryRouteId puts on pdm_route, along with
        // the material and creating org.
        DynamicObject route = save("pdm_route", "number", "R-BIKE", "materialid", bike, "createorg", org, "status", "C",
                "enable", "1", "manuversion", version);
        // The route material has no entry rows, so in getDataSet the first level keeps all of the
        // BOM's entries even when a route id is given.
        DynamicObject routeMaterial = save("pdm_routematerial", "number", "RM-BIKE", "bom", bikeBom, "route", route);

        // The PdmInitializer service fields read below are used only after this start call, and
        // after all seed records are saved.
        new PdmAppStarter().start();

        System.out.println("BOM by id: " + PdmInitializer.iBomQueryHelperServiceSdk.queryBomCacheById(bikeBom.getPkValue()).getString("number"));
        // Restricting BOM types to the one saved type, with a search date of now, keeps the lookup
        // inside the entries' validity window.
        System.out.println("BOM by material: " + PdmInitializer.iBomQueryHelperServiceSdk.queryBomCacheByMaterial(bike, (Long) org.getPkValue(),
                null, Collections.singleton((Long) bomType.getPkValue()), new Date(), "id,number", null).getString("number"));
        System.out.println("Route of BIKE: " + PdmInitializer.iProcessRouteQueryHelperServiceSdk.queryProcessRouteCacheByMaterial(bike, org).getString("number"));
        System.out.println("Manufacture version: " + PdmInitializer.iManuVersionQueryHelperServiceSdk.queryManuVersionCacheById(version.getPkValue()).getString("name"));
        // Prints true when the route material found for this BOM and route is the record saved
        // above.
        System.out.println("Route material by BOM and route: " + PdmInitializer.iRouteMaterialQueryHelperServiceSdk
                .queryRouteMaterialCacheByBom((Long) bikeBom.getPkValue(), (Long) route.getPkValue()).getPkValue().equals(routeMaterial.getPkValue()));

        JSONObject request = new JSONObject();
        request.put("materialid", bike.getPkValue());
        request.put("org", org.getPkValue());
        request.put("expandConfig", expand.getPkValue());
        request.put("num", 10);
        request.put("showtype", "A");
        request.put("searchDate", new Date());
        // The service takes and answers JSON array text; the single request yields an answer array
        // whose first element carries the cache key of the rows.
        JSONArray answer = JSONArray.parseArray(PdmInitializer.iBomSearchServiceSdk.bomExpandForMulType(new JSONArray(Collections.singletonList(request)).toJSONString()));
        System.out.println("Expansion of 10 BIKE: " + answer);
        // The expanded rows are read from the distributed cache region under that dataKey, as JSON
        // array text.
        String rows = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("mmc-fmm-bomsearch")
                .get(answer.getJSONObject(0).getString("dataKey"));
        for (Object row : JSONArray.parseArray(rows)) {
            JSONObject r = (JSONObject) row;
            // entrymaterial holds a material id, so the material is loaded from cache to print its
            // number.
            System.out.println("  level " + r.get("level") + " material "
                    + BusinessDataServiceHelper.loadSingleFromCache(r.get("entrymaterial"), "bd_material").getString("number") + " used " + r.get("commonused"));
        }

        Map<String, java.io.Serializable> where = new HashMap<>();
        where.put("usingOrgId", (Long) org.getPkValue());
        where.put("materialId", (Long) spoke.getPkValue());
        where.put("expandDefId", (Long) expand.getPkValue());
        System.out.println("Where SPOKE is used: " + PdmInitializer.iBomSearchServiceSdk.reverseLookup(where));

        DynamicObject firstEntry = bikeBom.getDynamicObjectCollection("entry").get(0);
        // The first entry is the WHEEL line, because bom adds entries in argument order and the
        // save gives each entry its id.
        System.out.println("Replace plan set: " + PdmInitializer.iUpdateBomReplacePlanSdk.updateBom((Long) bikeBom.getPkValue(),
                Collections.singleton((Long) firstEntry.getPkValue()), "G1", null, "add"));
    }

    private static DynamicObject material(String number, DynamicObject unit) {
        return save("bd_material", "number", number, "name", number, "configproperties", "1", "baseunit", unit);
    }

    /**
     * Each line: material, qty type, numerator, denominator.
     */
    private static DynamicObject bom(DynamicObject material, DynamicObject org, DynamicObject type, Object[]... lines) {
        DynamicObject bom = BusinessDataServiceHelper.newDynamicObject("pdm_mftbom");
        set(bom, "number", "BOM-" + material.getString("number"), "materialid", material, "type", type, "createorg", org,
                "status", "C", "enable", "1");
        // line[0] must be a material DynamicObject and line[2], line[3] Integers; other types fail
        // the casts with ClassCastException.
        for (Object[] line : lines) {
            set(bom.getDynamicObjectCollection("entry").addNew(), "entrymaterial", line[0], "entryunit", ((DynamicObject) line[0]).get("baseunit"),
                    "entryqtytype", line[1], "entryqtynumerator", BigDecimal.valueOf((Integer) line[2]),
                    "entryqtydenominator", BigDecimal.valueOf((Integer) line[3]), "entryvaliddate", FROM, "entryinvaliddate", TO,
                    "entryisreplace", false, "entryisjumplevel", false);
        }
        // All entries are saved together with their header in one save.
        return save(bom);
    }

    /**
     * pairs must have even length; a trailing name without a value makes pairs[i + 1] throw
     * ArrayIndexOutOfBoundsException.
     */
    private static DynamicObject save(String entity, Object... pairs) {
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(entity);
        set(obj, pairs);
        return save(obj);
    }

    private static DynamicObject save(DynamicObject obj) {
        // The same object is returned after saving, so callers use it, with its primary key, as a
        // reference in later records.
        SaveServiceHelper.save(new DynamicObject[] {obj});
        return obj;
    }

    private static void set(DynamicObject obj, Object... pairs) {
        for (int i = 0; i < pairs.length; i += 2) {
            obj.set((String) pairs[i], pairs[i + 1]);
        }
    }
}
