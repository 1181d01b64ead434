/*
 * Forward (multi-level) expansion of manufacturing BOMs (pdm_mftbom): the starting BOM's entries
 * are level 1, and each entry material's own BOM is expanded below it, level by level, up to the
 * level count. Each row is one BOM entry with its quantities and its usage per the demand.
 */
package kd.mmc.pdm.business.mftbom.bomsearch;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.mmc.pdm.business.mftbom.bomsearch.Helper.BomForwardSearchBusinessParam;
import kd.mmc.pdm.common.util.MMCUtils;

public class BomForwardSearchBusiness {

    private static final String ENTITY = "pdm_mftbom";

    private final BomForwardSearchBusinessParam param;

    // State of the running expansion, set by getDataSet.
    private QFilter[] allDataFilter;
    private String showtype;
    private long bomVerId;
    private long wbsId;
    private long replaceNo;
    private String extraItems;
    private Map<String, TreeMap<Integer, Object>> expandConfig;
    private List<Object[]> rows;

    public BomForwardSearchBusiness(BomForwardSearchBusinessParam param) {
        this.param = param;
    }

    /**
     * Expands up to 30 levels, honouring jump-level entries.
     */
    public BomForwardSearchBusiness(String isLeaf, BigDecimal demandCount, boolean issuperbom,
            DynamicObject bomExpandConfig, boolean purexpand, String purpose) {
        this(isLeaf, demandCount, issuperbom, bomExpandConfig, purexpand, purpose, 30, true, false, false);
    }

    public BomForwardSearchBusiness(String isLeaf, BigDecimal demandCount, boolean issuperbom,
            DynamicObject bomExpandConfig, boolean purexpand, String purpose, int levelCount,
            boolean jumpLevelExpand, boolean expandCoByproduct, boolean isexpandbyroutebom) {
        param = new BomForwardSearchBusinessParam();
        param.setIsLeaf(isLeaf);
        param.setDemandCount(demandCount);
        param.setIssuperbom(issuperbom);
        param.setBomExpandConfig(bomExpandConfig);
        param.setPurexpand(purexpand);
        param.setPurpose(purpose);
        param.setLevelCount(levelCount);
        param.setJumpLevelExpand(jumpLevelExpand);
        param.setExpandCoByproduct(expandCoByproduct);
        param.setIsexpandbyroutebom(isexpandbyroutebom);
    }

    /**
     * Expands the BOM that globalDataFilter selects; the BOMs below it must pass allDataFilter.
     * Where several BOMs qualify, the one of WBS wbsId, then version bomVerId, then replace number
     * replaceNo is taken. With a routeId, the first level keeps only the entries the route's
     * material list (pdm_routematerial) names for that BOM, when there is such a list. Show type B
     * sums commonused per getShowTogeterItems(); D takes the BOM below a jump-level entry up to
     * that entry's level.
     */
    public DataSet getDataSet(QFilter[] allDataFilter, QFilter[] globalDataFilter, String showtype,
            boolean isTree, Date searchDate, long replaceNo, Object unused, String verConfig, long bomVerId,
            long wbsId, boolean isAllLevel, long routeId) {
        this.allDataFilter = allDataFilter;
        this.showtype = showtype;
        this.bomVerId = bomVerId;
        this.wbsId = wbsId;
        this.replaceNo = replaceNo;
        this.expandConfig = BOMExpandConfigBusiness.getBomExpandConfig(param.getBomExpandConfig().getLong("id"));
        this.rows = new ArrayList<>();
        DynamicObject top = pickBom(globalDataFilter);
        extraItems = ",concat('" + UUID.randomUUID().toString().replace("-", "")
                + "',version) randomId,version tmpver," + (top == null ? 0L : top.getLong("wbs")) + " as topWbsId";
        RowMeta meta = query("1", new QFilter[] {new QFilter("id", "=", -1L)}).getRowMeta();
        if (top != null) {
            QFilter[] firstLevel = globalDataFilter;
            if (routeId != 0) {
                Set<Long> entryIds = new HashSet<>();
                for (DynamicObject listed : QueryServiceHelper.query("pdm_routematerial", "entry.bomentryid bomentryid",
                        new QFilter[] {new QFilter("bom", "=", top.getLong("id")), new QFilter("route", "=", routeId)})) {
                    entryIds.add(listed.getLong("bomentryid"));
                }
                if (!entryIds.isEmpty()) {
                    firstLevel = (QFilter[]) ArrayUtils.add(firstLevel, new QFilter("entry.id", "in", entryIds));
                }
            }
            Set<Long> path = new HashSet<>();
            path.add(top.getLong("materialid"));
            expand(firstLevel, top.getLong("id"), 1, param.getDemandCount(), false, path);
        }
        DataSet dataSet = new DataSet(meta, rows);
        if ("B".equals(showtype)) {
            dataSet = dataSet.groupBy(getShowTogeterItems().split(",")).sum("commonused").finish()
                    .orderBy(new String[] {"entrymaterialId"});
        }
        return dataSet;
    }

    /**
     * The rows of getDataSet as maps (JSONObjects) of column name to value.
     */
    @SuppressWarnings("rawtypes")
    public List getBomLevelSearch(QFilter[] allDataFilter, QFilter[] globalDataFilter, String showtype,
            boolean isTree, Date searchDate, long replaceNo, String unused, String verConfig, long bomVerId,
            long wbsId) {
        return MMCUtils.parseToJSONArray(getDataSet(allDataFilter, globalDataFilter, showtype, isTree, searchDate,
                replaceNo, unused, verConfig, bomVerId, wbsId, true, 0L));
    }

    /**
     * Adds the rows of the entries of BOM bomId that pass filters at the given level, then
     * expands each entry material's BOM below its row. A variable row ("A") uses parentQty x
     * numerator / denominator, a fixed one ("B") numerator / denominator whatever its parent; a
     * row below a fixed row, or below a row under one, has parentfxd "1". A material already on
     * the path above is a dead loop and is not expanded again.
     */
    private void expand(QFilter[] filters, long bomId, int level, BigDecimal parentQty, boolean parentFixed,
            Set<Long> path) {
        DataSet dataSet = query(String.valueOf(level),
                (QFilter[]) ArrayUtils.add(filters, new QFilter("id", "=", bomId)));
        RowMeta meta = dataSet.getRowMeta();
        for (Row row : dataSet) {
            Object[] values = new Object[meta.getFieldCount()];
            for (int i = 0; i < values.length; i++) {
                values[i] = row.get(i);
            }
            boolean fixed = "B".equals(row.getString("entryqtytype"));
            BigDecimal qty = MMCUtils.multiplyAndDivide(fixed ? BigDecimal.ONE : parentQty,
                    row.getBigDecimal("entryqtynumerator"), row.getBigDecimal("entryqtydenominator"));
            values[meta.getFieldIndex("commonused")] = qty;
            values[meta.getFieldIndex("parentfxd")] = parentFixed ? "1" : "0";
            rows.add(values);

            long material = BOMExpandConfigBusiness.getLongValue(row.get("entrymaterial"));
            if (path.contains(material)) {
                if (param.isDeadLoopCheck()) {
                    param.getExpandChkMsg().append(ResManager.loadKDString(
                            "BOM存在死循环：物料{0}的下级物料{1}同时是其上级物料。", "BomForwardSearchBusiness_0",
                            "mmc-pdm-mservice", materialNumber(row.get("materialid")), materialNumber(material)));
                }
                continue;
            }
            boolean jump = "D".equals(showtype) && param.isJumpLevelExpand()
                    && Boolean.TRUE.equals(row.getBoolean("entryisjumplevel"));
            DynamicObject child = jump || level < param.getLevelCount() ? childBom(material) : null;
            if (child != null) {
                path.add(material);
                expand(allDataFilter, child.getLong("id"), jump ? level : level + 1, qty, fixed || parentFixed, path);
                path.remove(material);
            }
        }
    }

    /**
     * The BOM of the material of a BOM type the expand definition names for the material's purpose.
     */
    private DynamicObject childBom(long material) {
        Set<Long> types = BOMExpandConfigBusiness.getBomTypeOfMaterial(expandConfig, material);
        QFilter[] filters = (QFilter[]) ArrayUtils.add(allDataFilter, new QFilter("materialid", "=", material));
        if (!types.isEmpty()) {
            filters = (QFilter[]) ArrayUtils.add(filters, new QFilter("type", "in", types));
        }
        return pickBom(filters);
    }

    /**
     * The BOM passing the filters that best matches WBS, version and replace number; null when none.
     */
    private DynamicObject pickBom(QFilter[] filters) {
        DynamicObject best = null;
        int bestScore = -1;
        for (DynamicObject bom : QueryServiceHelper.query(ENTITY, "id,materialid,version,wbs,newreplaceno", filters)) {
            int score = (bom.getLong("wbs") == wbsId ? 4 : 0) + (bom.getLong("version") == bomVerId ? 2 : 0)
                    + (bom.getLong("newreplaceno") == replaceNo ? 1 : 0);
            if (score > bestScore) {
                best = bom;
                bestScore = score;
            }
        }
        return best;
    }

    private Object materialNumber(Object materialId) {
        return MMCUtils.getDynamicObjectData(BusinessDataServiceHelper.loadSingleFromCache(materialId, "bd_material"),
                "number");
    }

    private DataSet query(String level, QFilter[] filters) {
        return addTmpField(QueryServiceHelper.queryDataSet("BomForwardSearchBusiness", ENTITY,
                getSelectItems(level) + extraItems, filters, null));
    }

    /**
     * One row per BOM entry: the BOM (materialid is its material, the parent) and the entry.
     */
    public String getSelectItems(String level) {
        return "'" + level + "' level,id bomid,number bomnumber,materialid,version,entry.id entryid,"
                + "entry.entrymaterial entrymaterial,entry.entrymaterial entrymaterialId,entry.entryunit entryunit,"
                + "entry.entryunit unit,entry.entryqtytype entryqtytype,entry.entryqtynumerator entryqtynumerator,"
                + "entry.entryqtydenominator entryqtydenominator,entry.entryisjumplevel entryisjumplevel";
    }

    /**
     * Adds the computed columns commonused, parentfxd and convertrate with their defaults.
     */
    public DataSet addTmpField(DataSet dataSet) {
        return dataSet.addField("0.0", "commonused").addField("'0'", "parentfxd").addField("1.0", "convertrate");
    }

    /**
     * The columns that show type B groups by.
     */
    public String getShowTogeterItems() {
        return "entrymaterial,entrymaterialId,entryunit,unit";
    }
}
