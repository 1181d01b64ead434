/* Stand-in for the sibling manufacturing app's BOM query helper: look-ups of pdm_mftbom on the in-memory store. */
package kd.mmc.fmm.business.query.helper;

import com.alibaba.fastjson.util.TypeUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

public class BomQueryHelper {
    private static final String ENTITY = "pdm_mftbom";

    /**
     * Argument name (also the key of a batch map) -> pdm_mftbom field; "expendbomtime" is the entry date.
     */
    private static final String[][] FIELDS = {{"material", "materialid"}, {"orgID", "createorg"},
        {"manuversion", "version"}, {"bomTypeIDSet", "type"}, {"auxproperty", "auxproperty"},
        {"configuredcodeID", "configuredcode"}, {"requireType", "requiretype"}, {"wbs", "wbs"},
        {"project", "project"}, {"track", "track"}, {"bomreplaceid", "replaceno"}};

    public static Map<Object, DynamicObject> getDataCacheBySet(Set<Object> idSet) {
        return BusinessDataServiceHelper.loadFromCache(idSet.toArray(), ENTITY);
    }

    public static DynamicObject getDataCacheByID(Object id) {
        return BusinessDataServiceHelper.loadSingleFromCache(id, ENTITY);
    }

    public static DynamicObject getSingleDataCacheByQFilter(QFilter[] filters) {
        return BusinessDataServiceHelper.loadSingleFromCache(ENTITY, filters);
    }

    /**
     * Entry id -> the BOM entry with that id.
     */
    public static Map<Long, DynamicObject> getBomEntryFromCache(Set<Long> entryIds) {
        Map<Long, DynamicObject> result = new HashMap<>();
        QFilter[] filters = {new QFilter("entry.id", QCP.in, entryIds)};
        for (DynamicObject bom : BusinessDataServiceHelper.load(ENTITY, "entry.id", filters)) {
            for (DynamicObject entry : bom.getDynamicObjectCollection("entry")) {
                if (entryIds.contains(entry.getLong("id"))) {
                    result.put(entry.getLong("id"), entry);
                }
            }
        }
        return result;
    }

    public static DynamicObject getBomFromCache(DynamicObject material, Long orgID, DynamicObject manuversion,
            Set<Long> bomTypeIDSet, Date expendbomtime, String selectProperties, String orderByStr) {
        return getBomFromCache(material, orgID, manuversion, bomTypeIDSet, null, null, null, null, null, null,
                expendbomtime, selectProperties, orderByStr, null);
    }

    public static DynamicObject getBomFromCache(DynamicObject material, Long orgID, DynamicObject manuversion,
            Set<Long> bomTypeIDSet, Date expendbomtime, String selectProperties, String orderByStr,
            DynamicObject auxproperty) {
        return getBomFromCache(material, orgID, manuversion, bomTypeIDSet, auxproperty, null, null, null, null,
                null, expendbomtime, selectProperties, orderByStr, null);
    }

    public static DynamicObject getBomFromCache(DynamicObject material, Long orgID, DynamicObject manuversion,
            Set<Long> bomTypeIDSet, Date expendbomtime, String selectProperties, String orderByStr,
            DynamicObject auxproperty, Long configuredcodeID) {
        return getBomFromCache(material, orgID, manuversion, bomTypeIDSet, auxproperty, configuredcodeID, null,
                null, null, null, expendbomtime, selectProperties, orderByStr, null);
    }

    public static DynamicObject getBomFromCache(DynamicObject material, Long orgID, DynamicObject manuversion,
            Set<Long> bomTypeIDSet, DynamicObject auxproperty, Long configuredcodeID, DynamicObject requireType,
            DynamicObject wbs, DynamicObject project, DynamicObject track, Date expendbomtime,
            String selectProperties, String orderByStr) {
        return getBomFromCache(material, orgID, manuversion, bomTypeIDSet, auxproperty, configuredcodeID,
                requireType, wbs, project, track, expendbomtime, selectProperties, orderByStr, null);
    }

    /**
     * The first enabled, audited BOM matching every argument given; a null argument is not filtered.
     */
    public static DynamicObject getBomFromCache(DynamicObject material, Long orgID, DynamicObject manuversion,
            Set<Long> bomTypeIDSet, DynamicObject auxproperty, Long configuredcodeID, DynamicObject requireType,
            DynamicObject wbs, DynamicObject project, DynamicObject track, Date expendbomtime,
            String selectProperties, String orderByStr, Long bomreplaceid) {
        Object[] values = {material, orgID, manuversion, bomTypeIDSet, auxproperty, configuredcodeID, requireType,
            wbs, project, track, bomreplaceid};
        Map<String, Object> args = new HashMap<>();
        for (int i = 0; i < values.length; i++) {
            args.put(FIELDS[i][0], values[i]);
        }
        args.put("expendbomtime", expendbomtime);
        return findBom(args, orderByStr);
    }

    /**
     * One map per BOM, keyed by the argument names of getBomFromCache; answers the BOMs found, in request order.
     */
    public static List<DynamicObject> getBomFromCacheBatch(List<Map<String, Object>> batchParams,
            String selectProperties, String orderByStr) {
        List<DynamicObject> boms = new ArrayList<>();
        for (Map<String, Object> args : batchParams) {
            DynamicObject bom = findBom(args, orderByStr);
            if (bom != null) {
                boms.add(bom);
            }
        }
        return boms;
    }

    private static DynamicObject findBom(Map<String, Object> args, String orderByStr) {
        List<QFilter> filters = filters(args, FIELDS);
        Date date = TypeUtils.castToDate(args.get("expendbomtime"));
        if (date != null) {
            filters.add(new QFilter("entry.entryvaliddate", QCP.less_equals, date));
            filters.add(new QFilter("entry.entryinvaliddate", QCP.large_equals, date));
        }
        return first(ENTITY, filters.toArray(new QFilter[0]), orderByStr);
    }

    /**
     * Enabled ("1") and audited ("C"), and each field equal to (a collection: in) its argument where given.
     */
    static List<QFilter> filters(Map<String, Object> args, String[][] fields) {
        List<QFilter> filters = new ArrayList<>();
        filters.add(new QFilter("enable", QCP.equals, "1"));
        filters.add(new QFilter("status", QCP.equals, "C"));
        for (String[] field : fields) {
            Object value = args.get(field[0]);
            if (value != null) {
                filters.add(new QFilter(field[1], value instanceof Collection ? QCP.in : QCP.equals, value));
            }
        }
        return filters;
    }

    /**
     * The first matching record in the order of orderByStr ("field [asc|desc], ...").
     */
    static DynamicObject first(String entity, QFilter[] filters, String orderByStr) {
        StringBuilder fields = new StringBuilder("id");
        if (orderByStr != null) {
            for (String item : orderByStr.split(",")) {
                if (!item.isBlank()) {
                    fields.append(',').append(item.trim().split("\\s+")[0]);
                }
            }
        }
        DynamicObjectCollection rows = QueryServiceHelper.query(entity, fields.toString(), filters, orderByStr);
        return rows.isEmpty() ? null : BusinessDataServiceHelper.loadSingleFromCache(rows.get(0).get("id"), entity);
    }
}
