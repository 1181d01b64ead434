/*
 * Where-used (reverse) BOM report: from a material, or the materials of a feature category, up
 * through the manufacturing BOMs that use it, level by level.
 */
package kd.mmc.pdm.formplugin.mftbom.bomsearch;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import kd.bos.algo.DataSet;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.mmc.pdm.business.mftbom.bomsearch.BOMExpandConfigBusiness;
import kd.mmc.pdm.common.util.ConvertUtils;
import kd.mmc.pdm.common.util.MMCUtils;

public class BOMBackForwardSearchReportPlugin extends AbstractReportListDataPlugin {

    private static final String[] COLUMNS = {"level", "bomid", "bomnumber", "materialid", "entryid", "entrymaterial",
        "unit", "entryqtytype", "entryqtynumerator", "entryqtydenominator", "commonused"};

    private static final String SELECT = "id,number,materialid,entry.id entryid,entry.entrymaterial entrymaterial,"
            + "entry.entryunit unit,entry.entryqtytype entryqtytype,entry.entryqtynumerator entryqtynumerator,"
            + "entry.entryqtydenominator entryqtydenominator,type";

    private Map<String, TreeMap<Integer, Object>> expandConfig;

    /**
     * Level 1 are the entries of the material (or whose material has the feature category) in the
     * audited, enabled BOMs of the org, of the version and WBS when given, valid on the search date,
     * of a BOM type the expand definition names for their material's purpose (any when it names
     * none); level n + 1 are the entries of the level-n BOMs' materials. commonused is the demand
     * count x numerator / denominator, multiplied up the levels.
     */
    @Override
    public DataSet query(ReportQueryParam queryParam, Object treeNodeData) {
        FilterInfo filter = queryParam.getFilter();
        expandConfig = BOMExpandConfigBusiness.getBomExpandConfig(
                ConvertUtils.toLong(filter.getValue("bomexpandconfig")));
        Date date = (Date) filter.getValue("searchdate");
        List<QFilter> bomFilters = new ArrayList<>(Arrays.asList(new QFilter("status", "=", "C"),
                new QFilter("enable", "=", "1"), new QFilter("createorg", "=", filter.getValue("org")),
                new QFilter("entry.entryvaliddate", "<=", date), new QFilter("entry.entryinvaliddate", ">=", date)));
        for (String[] field : new String[][] {{"bomversion", "version"}, {"bomwbs", "wbs"}}) {
            if (filter.getValue(field[0]) != null) {
                bomFilters.add(new QFilter(field[1], "=", filter.getValue(field[0])));
            }
        }
        DynamicObject material = (DynamicObject) filter.getValue("materialno");
        QFilter first = material != null ? new QFilter("entry.entrymaterial", "=", material.getPkValue())
                : new QFilter("entry.entrymaterial.featuretype", "=", filter.getValue("featuretypeid"));
        Set<Long> path = new HashSet<>();
        if (material != null) {
            path.add(ConvertUtils.toLong(material));
        }
        List<Object[]> rows = new ArrayList<>();
        lookUp(rows, bomFilters.toArray(new QFilter[0]), first, 1,
                ConvertUtils.toInteger(filter.getValue("levelcount"), 30),
                ConvertUtils.toBigDecimal(filter.getValue("demandcount"), BigDecimal.ONE), path);
        return new DataSet(new RowMeta(COLUMNS), rows);
    }

    /**
     * Adds the rows of the entries passing entryFilter, each followed by its BOM's material's uses.
     */
    private void lookUp(List<Object[]> rows, QFilter[] bomFilters, QFilter entryFilter, int level, int levelCount,
            BigDecimal qty, Set<Long> path) {
        for (DynamicObject entry : QueryServiceHelper.query("pdm_mftbom", SELECT,
                (QFilter[]) ArrayUtils.add(bomFilters, entryFilter))) {
            Set<Long> types = BOMExpandConfigBusiness.getBomTypeOfMaterial(expandConfig, entry.getLong("materialid"));
            if (!types.isEmpty() && !types.contains(entry.getLong("type"))) {
                continue;
            }
            BigDecimal used = MMCUtils.multiplyAndDivide(qty, entry.getBigDecimal("entryqtynumerator"),
                    entry.getBigDecimal("entryqtydenominator"));
            rows.add(new Object[] {String.valueOf(level), entry.get("id"), entry.get("number"), entry.get("materialid"),
                entry.get("entryid"), entry.get("entrymaterial"), entry.get("unit"), entry.get("entryqtytype"),
                entry.getBigDecimal("entryqtynumerator"), entry.getBigDecimal("entryqtydenominator"), used});
            long parent = entry.getLong("materialid");
            if (level < levelCount && path.add(parent)) {
                lookUp(rows, bomFilters, new QFilter("entry.entrymaterial", "=", parent), level + 1, levelCount, used,
                        path);
                path.remove(parent);
            }
        }
    }
}
