/*
 * Seeds the in-memory store for the tests and starts the app the way the platform does. standard()
 * lays out one org, one unit, four materials and a two-level BOM:
 * A (bomA) uses 2/1 of B (variable) and 3/1 of C (fixed); B (bomB) uses 1/2 of D (variable).
 */
package kd.mmc.pdm;

import java.math.BigDecimal;
import java.util.Date;
import java.util.GregorianCalendar;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.EntityStore;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.mmc.pdm.mservice.appstart.PdmAppStarter;

public final class Seed {

    public static final Date VALID_FROM = new GregorianCalendar(2020, 0, 1).getTime();
    public static final Date VALID_TO = new GregorianCalendar(2100, 0, 1).getTime();

    public static DynamicObject org;
    public static DynamicObject unit;
    public static DynamicObject bomType;
    public static DynamicObject expandConfig;
    public static DynamicObject matA;
    public static DynamicObject matB;
    public static DynamicObject matC;
    public static DynamicObject matD;
    public static DynamicObject bomA;
    public static DynamicObject bomB;

    private Seed() {
    }

    /** Empties the store and starts the app. */
    public static void reset() {
        EntityStore.clear();
        new PdmAppStarter().start();
    }

    /** Saves a new record of the entity with the given name/value pairs. */
    public static DynamicObject save(String entity, Object... pairs) {
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(entity);
        set(obj, pairs);
        SaveServiceHelper.save(new DynamicObject[] {obj});
        return obj;
    }

    /** Adds an entry to a collection of a record; save the record again afterwards. */
    public static DynamicObject entry(DynamicObject parent, String collection, Object... pairs) {
        DynamicObject entry = parent.getDynamicObjectCollection(collection).addNew();
        set(entry, pairs);
        return entry;
    }

    private static void set(DynamicObject obj, Object... pairs) {
        for (int i = 0; i < pairs.length; i += 2) {
            obj.set((String) pairs[i], pairs[i + 1]);
        }
    }

    public static DynamicObject material(String number) {
        return save("bd_material", "number", number, "name", number, "configproperties", "1", "baseunit", unit);
    }

    /** An audited, enabled BOM of the material, created by the seeded org. */
    public static DynamicObject bom(DynamicObject material) {
        return save("pdm_mftbom", "number", "BOM-" + material.getString("number"), "materialid", material,
                "type", bomType, "createorg", org, "status", "C", "enable", "1");
    }

    /** Adds a valid BOM entry ("A" variable or "B" fixed) and saves the BOM. */
    public static DynamicObject bomEntry(DynamicObject bom, DynamicObject material, String qtyType, int numerator, int denominator) {
        DynamicObject entry = entry(bom, "entry", "entrymaterial", material, "entryunit", unit, "entryqtytype", qtyType,
                "entryqtynumerator", BigDecimal.valueOf(numerator), "entryqtydenominator", BigDecimal.valueOf(denominator),
                "entryvaliddate", VALID_FROM, "entryinvaliddate", VALID_TO, "entryisreplace", false,
                "entryisjumplevel", false);
        SaveServiceHelper.save(new DynamicObject[] {bom});
        return entry;
    }

    /** Resets, then seeds the standard data described at the top. */
    public static void standard() {
        reset();
        org = save("bos_org", "number", "ORG1", "name", "Org 1");
        unit = save("bd_measureunits", "number", "PCS", "name", "Pieces", "precision", 2, "precisionaccount", "1");
        bomType = save("mpdm_bomtype", "number", "PRD", "name", "Production");
        expandConfig = save("mpdm_bomexpandconfig", "number", "PP01", "name", "Default", "status", "C", "enable", "1");
        for (String purpose : new String[] {"probomtype", "superbomtype", "orderbomtype"}) {
            entry(expandConfig, purpose, "fbasedataid", bomType);
        }
        SaveServiceHelper.save(new DynamicObject[] {expandConfig});
        matA = material("A");
        matB = material("B");
        matC = material("C");
        matD = material("D");
        bomA = bom(matA);
        bomEntry(bomA, matB, "A", 2, 1);
        bomEntry(bomA, matC, "B", 3, 1);
        bomB = bom(matB);
        bomEntry(bomB, matD, "A", 1, 2);
    }
}
