/*
 * Serves BOM lookups for other services: a where-used (reverse) lookup that runs a report plugin
 * and caches the resulting DataSet, and forward BOM expansions driven by JSON arrays of request
 * objects. Each forward request entry is validated and turned into two QFilter sets, one for every
 * BOM header reached during expansion and one for the starting BOM. It is then expanded through
 * BomForwardSearchBusiness or, for a configuration code with no matching BOM, through the
 * product-configuration services. The rows get per-unit quantities and are stored as JSON text in
 * a distributed cache. Callers get one result object per entry with the cache key, row count,
 * echoed request and a success flag, and read the rows from the cache by that key. Dead-loop and
 * completeness checks reuse the multi-type expansion by flagging every entry and return check
 * results instead of cached rows.
 */
package kd.mmc.pdm.mservice;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import kd.bd.mpdm.common.mftorder.utils.CreateStockByBomUtils;
import kd.bos.algo.CacheHint;
import kd.bos.algo.CachedDataSet;
import kd.bos.algo.DataSet;
import kd.bos.algo.MapFunction;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.algo.dataset.PersistedArrayRow;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.ext.mmc.business.query.helper.MmcCommonHelper;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.util.StringUtils;
import kd.mmc.pdm.ResponseUtils;
import kd.mmc.pdm.business.mftbom.bomsearch.BOMExpandConfigBusiness;
import kd.mmc.pdm.business.mftbom.bomsearch.BOMReportFromProConfigBusiness;
import kd.mmc.pdm.business.mftbom.bomsearch.BomForwardSearchBusiness;
import kd.mmc.pdm.business.mftbom.bomsearch.Helper.BomForwardSearchBusinessParam;
import kd.mmc.pdm.business.proconfig.proconfiglist.ProConfigSearchForWorkOrderBuniesss;
import kd.mmc.pdm.business.proconfig.proconfiglist.ProductConifgListBusiness;
import kd.mmc.pdm.common.bom.ecoplatform.PlatformUtils;
import kd.mmc.pdm.common.util.ConvertUtils;
import kd.mmc.pdm.common.util.MMCUtils;

import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * Holds no per-request state in fields; every public method parses its own input, so calls can run
 * independently and in any order.
 */
public class BomSearchServiceImpl implements IBomSearchService {

    private static final Log logger = LogFactory.getLog(BomSearchServiceImpl.class);

    /**
     * Application id passed to ResManager.loadKDString so that every user-facing message in this
     * class is resolved from this resource group.
     */
    private static final String APPNUM = "mmc-pdm-mservice";

    /**
     * Default lifetime, in seconds, of cached expansion results; used whenever the request has no
     * "redistimeout" or sets it to 0.
     */
    private static final int STAND_CACHE_TIME_OUT = 600;

    /**
     * Maximum and default expansion depth: reverseLookup rejects depths outside 1 to 30, and the
     * forward expansions fall back to it when no positive level count is given.
     */
    private static final int levelCount = 30;

    /**
     * Request keys that switch bomExpandForMulType into check mode; bomDeadLoopCheck and
     * bomCompletenessCheck set them before delegating, and isDeadLoopChk/isCompletenessChk read
     * them back.
     */
    private static final String KEY_DEADLOOP_CHECK = "deadLoopCheck";
    private static final String KEY_COMPLETENESS_CHECK = "completenessCheck";

    /**
     * Validates the map request field by field, returning ResponseUtils.fail on the first bad
     * value, then packs the validated objects into report filter items and runs the reverse-lookup
     * report. Ids are looked up through the cache loader, so an id that parses but matches no
     * record is reported separately from a missing id.
     */
    @Override
    public Map<String, Object> reverseLookup(Map<String, Serializable> request) {
        logger.info("[BomService#reverseLookup] Request: {}", request);
        // 必录字段：使用组织
        Long usingOrgId = ConvertUtils.toLong(request.get("usingOrgId"), null);
        if (usingOrgId == null) {
            return ResponseUtils.fail(ResManager.loadKDString("使用组织不能为空。", "BomSearchServiceImpl_6", APPNUM));
        }
        DynamicObject usingOrg = BusinessDataServiceHelper.loadSingleFromCache(usingOrgId, "bos_org");
        if (usingOrg == null) {
            return ResponseUtils.fail(ResManager.loadKDString("系统中不存在“ID={0}”的使用组织。",
                    "BomSearchServiceImpl_7", APPNUM, String.valueOf(usingOrgId)));
        }

        // 必录字段：物料/特征类(二选一，不能同时为空)
        DynamicObject material = null, featureCategory = null;
        Long materialId = ConvertUtils.toLong(request.get("materialId"), null);
        Long featureCategoryId = ConvertUtils.toLong(request.get("featureCategoryId"), null);
        // Exactly one of material and feature category must be given: both null or both set gives
        // the same error, so a request with materialId 5 and featureCategoryId 7 is rejected.
        if ((materialId == null && featureCategoryId == null) || (materialId != null && featureCategoryId != null)) {
            return ResponseUtils.fail(ResManager.loadKDString("物料与特征类不能同时为空或同时存在，请仅选择一个维度进行查询。",
                    "BomSearchServiceImpl_8", APPNUM));
        }
        if (materialId != null) {
            material = BusinessDataServiceHelper.loadSingleFromCache(materialId, "bd_material");
            if (material == null) {
                return ResponseUtils.fail(ResManager.loadKDString("系统中不存在“ID={0}”的物料。",
                        "BomSearchServiceImpl_10", APPNUM, String.valueOf(materialId)));
            }
        }
        if (featureCategoryId != null) {
            featureCategory = BusinessDataServiceHelper.loadSingleFromCache(featureCategoryId, "mpdm_featuretype");
            if (featureCategory == null) {
                return ResponseUtils.fail(ResManager.loadKDString("系统中不存在“ID={0}”的特征类。",
                        "BomSearchServiceImpl_11", APPNUM, String.valueOf(featureCategoryId)));
            }
        }

        // BOM展开定义(未传时取默认定义)
        Long expandDefId = ConvertUtils.toLong(request.get("expandDefId"), 1637711947497568256L);
        // When the request has no expandDefId, the fixed default id from the line above is used,
        // and a failed load of that default id is still reported as a missing definition.
        DynamicObject expandDef = BusinessDataServiceHelper.loadSingleFromCache(expandDefId, "mpdm_bomexpandconfig");
        if (expandDef == null) {
            return ResponseUtils.fail(ResManager.loadKDString("系统中不存在“ID={0}”的BOM展开定义。",
                    "BomSearchServiceImpl_12", APPNUM, String.valueOf(expandDefId)));
        }

        // 可选字段：BOM版本
        DynamicObject version = null;
        Long versionId = ConvertUtils.toLong(request.get("versionId"), null);
        if (versionId != null) {
            version = BusinessDataServiceHelper.loadSingleFromCache(versionId, "bd_bomversion_new");
            if (version == null) {
                return ResponseUtils.fail(ResManager.loadKDString("系统中不存在“ID={0}”的BOM版本。",
                        "BomSearchServiceImpl_13", APPNUM, String.valueOf(versionId)));
            }
        }

        // 可选字段：WBS
        DynamicObject wbs = null;
        Long wbsId = ConvertUtils.toLong(request.get("wbsId"), null);
        if (wbsId != null) {
            wbs = BusinessDataServiceHelper.loadSingleFromCache(wbsId, "bd_wbs");
            if (wbs == null) {
                return ResponseUtils.fail(ResManager.loadKDString("系统中不存在“ID={0}”的WBS。",
                        "BomSearchServiceImpl_14", APPNUM, String.valueOf(wbsId)));
            }
        }

        // 可选字段：展开方式(默认为A)
        String expandMethod = ConvertUtils.toString(request.get("expandMethod"), "A");
        // Only A, B and C pass; the forward expansions also handle a "D" show type, but it cannot
        // reach the reverse report through this check.
        if (!EXPAND_METHOD_SET.contains(expandMethod)) {
            return ResponseUtils.fail(ResManager.loadKDString("“展开方式={0}”不符合传递要求：只允许传入[A, B, C]。",
                    "BomSearchServiceImpl_15", APPNUM, expandMethod));
        }

        // 可选字段：展开层数(默认为30层)
        Integer maxDepth = ConvertUtils.toInteger(request.get("maxDepth"), levelCount);
        // Depth must lie in 1..30; the check is inclusive at 30, so maxDepth 30 passes and 31
        // fails, while 0 or a negative value also fails.
        if (maxDepth <= 0 || maxDepth > levelCount) {
            return ResponseUtils.fail(ResManager.loadKDString("“展开层数={0}”不符合传递要求：只允许传入[1, 30]之内的整数。",
                    "BomSearchServiceImpl_16", APPNUM, String.valueOf(maxDepth)));
        }

        // 可选字段：代用到店
        Long substituteNoId = ConvertUtils.toLong(request.get("substituteNoId"));
        // 可选字段：查询日期(默认为当前时间)
        Date queryTime = ConvertUtils.toDate(request.get("queryTime"), new Date());
        // 可选字段：数量(默认为1)
        BigDecimal baseQty = ConvertUtils.toBigDecimal(request.get("baseQty"), BigDecimal.ONE);

        // The filter item keys are the field names the reverse-lookup report plugin reads; a null
        // value (for example no WBS) is still added, so the plugin sees the key with an empty
        // value.
        ReportQueryParam reportQueryParam = new ReportQueryParam();
        FilterInfo filterInfo = reportQueryParam.getFilter();
        filterInfo.addFilterItem("bomwbs", wbs); // WBS
        filterInfo.addFilterItem("org", usingOrg); // 使用组织
        filterInfo.addFilterItem("bomversion", version); // BOM版本
        filterInfo.addFilterItem("materialno", material); // 物料
        filterInfo.addFilterItem("demandcount", baseQty); // 基准数量
        filterInfo.addFilterItem("levelcount", maxDepth);// 展开层数
        filterInfo.addFilterItem("searchdate", queryTime);// 查询日期
        filterInfo.addFilterItem("showtype", expandMethod); // 展开方式
        filterInfo.addFilterItem("bomexpandconfig", expandDef); // BOM展开定义
        filterInfo.addFilterItem("replacenoid", substituteNoId); // 代用到店
        filterInfo.addFilterItem("featuretypeid", featureCategory);// 特征类

        // 构造返回的treeNodeData(树节点数据)
        Object treeNodeData = buildTreeNodeData(featureCategory, versionId);

        // Everything above only validates; the query, the quantity rounding and the caching all
        // happen in doReverseLookup.
        return doReverseLookup(reportQueryParam, treeNodeData);
    }

    /**
     * 构造树节点数据
     */
    private Object buildTreeNodeData(DynamicObject featureCategory, Long versionId) {
        // Returns null unless a feature category was chosen; then it returns a JSON string with
        // objectId "0", nodeType "featureType" and the version id, or "0" when no version was
        // given, which the report plugin takes as its tree node argument.
        Object treeNodeData = null;
        // 当且仅当指定了特征类时需要处理树节点数据
        if (featureCategory != null) {
            Map<String, Object> treeNodeDataMap = new HashMap<>(16);
            treeNodeDataMap.put("objectId", "0");
            treeNodeDataMap.put("nodeType", "featureType");
            treeNodeDataMap.put("version", versionId == null ? "0" : String.valueOf(versionId));
            treeNodeData = SerializationUtils.toJsonString(treeNodeDataMap);
        }
        return treeNodeData;
    }

    /**
     * 调用逆向查询报表插件执行查询，并缓存结果
     */
    private Map<String, Object> doReverseLookup(ReportQueryParam reportQueryParam, Object treeNodeData) {
        // Creates the reverse-lookup report plugin reflectively by class name, runs its query,
        // rounds quantities per unit, caches the mapped rows and returns only the cache id and row
        // count, so callers read the rows from the cache afterwards.
        String reverseLookupClassName = "kd.mmc.pdm.formplugin.mftbom.bomsearch.BOMBackForwardSearchReportPlugin";
        AbstractReportListDataPlugin reportListDataPlugin =
                (AbstractReportListDataPlugin) TypesContainer.createInstance(reverseLookupClassName);
        // try-with-resources closes the plugin's DataSet on return; the mapped and cached set is
        // built inside the block, before that close happens.
        try (DataSet dataSet = reportListDataPlugin.query(reportQueryParam, treeNodeData)) {
            // 按单位精度处理数量
            DataSet resultSet = dataSet.map(new ReverseLookupMapFunction(dataSet.getRowMeta()));

            // The default cache hint decides how long the cached rows live; the returned cacheId
            // is the only handle the caller gets to them.
            CachedDataSet cachedDataSet = resultSet.cache(CacheHint.getDefault());

            Map<String, Object> data = new HashMap<>(16);
            data.put("cacheId", cachedDataSet.getCacheId());
            data.put("rowCount", cachedDataSet.getRowCount());
            logger.info("[BomService#reverseLookup] Response: {}", data);
            return ResponseUtils.success(data);
        } catch (Throwable e) {
            logger.error("[BomService#reverseLookup] Error", e);
            return ResponseUtils.fail(ExceptionUtils.getStackTrace(e));
        }
    }

    /**
     * 逆向追溯 DataSet 计算出来的结果数值根据不同单位控制精度。
     */
    private static class ReverseLookupMapFunction extends MapFunction {

        /**
         * Fixed serial id, since MapFunction instances are serialized when the DataSet engine
         * ships them for execution.
         */
        private static final long serialVersionUID = -8142762055329277059L;

        /**
         * Column index of "unit", resolved once in the constructor from the input row metadata, so
         * every row is read by position.
         */
        private final int unitIndex;
        private final RowMeta rowMeta;
        private final DynamicObjectType unitQueryType;
        /**
         * Per-instance memo of unit records keyed by unit id, so each distinct unit is loaded at
         * most once per function instance; a null load result is not stored, so a missing unit is
         * looked up again on each row.
         */
        private final Map<Long, DynamicObject> localUnitCache = new HashMap<>(16);
        /**
         * Quantity columns rounded to the unit's precision; every one of them must exist in the
         * row metadata, since their indexes are looked up by name in map.
         */
        private final String[] qtyFields = {"entryqtynumerator", "entryqtydenominator", "commonused"};

        /**
         * Builds a trimmed entity type for bd_measureunits holding only precision and
         * precisionaccount, so unit loads fetch just the two fields used for rounding.
         */
        ReverseLookupMapFunction(RowMeta rowMeta) {
            this.rowMeta = rowMeta;
            this.unitIndex = rowMeta.getFieldIndex("unit");
            Set<String> selectFields = new HashSet<>(4);
            selectFields.add("precision");
            selectFields.add("precisionaccount");
            this.unitQueryType = EntityMetadataCache.getSubDataEntityType("bd_measureunits", selectFields);
        }

        /**
         * Copies the row into an Object array, then rewrites the three quantity columns with the
         * scale and rounding mode of the row's unit; rows with unit id 0 or an unknown unit are
         * returned unchanged.
         */
        @Override
        public Object[] map(Row row) {
            Object[] values;
            // A PersistedArrayRow already exposes its values as an array, which is taken directly;
            // other row types are copied column by column using the stored field count.
            if (row instanceof PersistedArrayRow) {
                values = ((PersistedArrayRow) row).values();
            } else {
                int fieldCount = this.rowMeta.getFieldCount();
                values = new Object[fieldCount];
                for (int i = 0; i < fieldCount; i++) {
                    values[i] = row.get(i);
                }
            }

            Long unitId = ConvertUtils.toLong(row.get(unitIndex));
            if (unitId == 0) {
                return values;
            }
            // The lambda loads by the unitId captured from the row, which equals the map key k, so
            // the memo stays keyed correctly.
            DynamicObject unit = localUnitCache.computeIfAbsent(unitId,
                    k -> BusinessDataServiceHelper.loadSingleFromCache(unitId, this.unitQueryType));
            if (unit == null) {
                return values;
            }

            // precision is the number of decimals; precisionaccount "1" rounds half up, "2"
            // truncates, and any other value rounds away from zero. With precision 2, 1.235
            // becomes 1.24 under "1", 1.239 becomes 1.23 under "2", and 1.231 becomes 1.24
            // otherwise.
            int scale = unit.getInt("precision");
            String roundingModeStr = unit.getString("precisionaccount");
            RoundingMode roundingMode;
            if ("1".equals(roundingModeStr)) {
                roundingMode = RoundingMode.HALF_UP;
            } else if ("2".equals(roundingModeStr)) {
                roundingMode = RoundingMode.DOWN;
            } else {
                roundingMode = RoundingMode.UP;
            }

            // Numerator, denominator and common usage all get the same scale and mode, so with
            // precision 0 and mode "2" a usage of 2.9 is stored as 2.
            for (String qtyField : this.qtyFields) {
                int qtyIndex = this.rowMeta.getFieldIndex(qtyField);
                BigDecimal qty = ConvertUtils.toBigDecimal(values[qtyIndex]);
                values[qtyIndex] = qty.setScale(scale, roundingMode);
            }
            return values;
        }

        /**
         * The output keeps the input metadata unchanged because map only replaces values inside
         * existing columns.
         */
        public RowMeta getResultRowMeta() {
            return this.rowMeta;
        }
    }

    @Override
    public String firsrLevelForwardSearch() {
        return null;
    }

    /**
     * Each array element needs an "id" naming a BOM; all BOMs are loaded in one batch, then
     * doQuery runs per element and appends one result object to the shared retData array, which is
     * returned as JSON text.
     */
    @Override
    public String allLevelForwardSearch(String filterStr) {
        JSONArray retData = new JSONArray(16);
        JSONArray filterArray = JSON.parseArray(filterStr);

        // Ids of 0 or missing are dropped by getArrayLongValueSet and duplicates collapse in the
        // set, so each BOM is loaded once even if requested twice.
        Set<Long> bomIdSet = getArrayLongValueSet(filterArray, "id");
        Map<Object, DynamicObject> bomMap = getBomMapByIdSet(bomIdSet);

        for (int i = 0; i < filterArray.size(); i++) {
            JSONObject filterJson = (JSONObject) filterArray.get(i);
            // getLong returns a boxed Long that is unboxed here, and the primitive long is
            // autoboxed again for the map lookup, matching the Long keys of the loaded BOM map.
            long id = filterJson.getLong("id");
            retData = doQuery(filterJson, bomMap.get(id), retData);
        }
        return retData.toString();
    }

    /**
     * Same batch load as getBomMapByIdSet, but the ids are read from each entry's "bomId" key
     * instead of "id".
     */
    private Map<Object, DynamicObject> getBomMap(JSONArray filterArray) {
        Set<Long> bomIdSet = getArrayLongValueSet(filterArray, "bomId");
        return getBomMapByIdSet(bomIdSet);
    }

    /**
     * Loads the requested manufacturing BOMs with only the header fields that the expansions read
     * back: version, replacement numbers, creating org and WBS. An empty or null id set returns an
     * empty map without querying.
     */
    private Map<Object, DynamicObject> getBomMapByIdSet(Set<Long> bomIdSet) {
        if (bomIdSet == null || bomIdSet.isEmpty()) {
            return new HashMap<Object, DynamicObject>(16);
        }
        String field = "id,materialid,type,version,newreplaceno,replaceno,createorg,wbs";
        return BusinessDataServiceHelper.loadFromCache("pdm_mftbom", field,
                new QFilter[] {new QFilter("id", "in", bomIdSet)});
    }

    /**
     * Collects the non-zero long values of one key over all array elements. Values are parsed from
     * their string form, so 12 and "12" both yield 12L, while a non-numeric value throws
     * NumberFormatException.
     */
    private Set<Long> getArrayLongValueSet(JSONArray filterArray, String field) {
        Set<Long> idSet = new HashSet<>(16);
        if (filterArray.isEmpty()) {
            return idSet;
        }
        int size = filterArray.size();
        for (int i = 0; i < size; i++) {
            JSONObject filterJson = filterArray.getJSONObject(i);
            long id = filterJson.get(field) == null ? 0L : Long.parseLong(filterJson.get(field).toString());
            if (id != 0) {
                idSet.add(id);
            }
        }
        return idSet;
    }

    /**
     * Expands each request entry into BOM rows and caches them under a per-entry data id. Failures
     * are isolated per entry: validation problems and exceptions both become error result objects,
     * and the loop goes on with the next entry. The whole array comes back as JSON text, or "" for
     * an empty input.
     */
    @Override
    public String bomExpandForMulType(String filterStr) {
        JSONArray retData = new JSONArray(16);
        // 构造json其它条件
        JSONArray filterArray = JSON.parseArray(filterStr);
        // An empty request array returns an empty string, not "[]", so callers must handle both
        // shapes.
        if (filterArray.isEmpty()) {
            return "";
        }
        // 获取物料信息
        Map<Object, DynamicObject> matMap = getFirstLevelMat(filterArray);
        // 获取BOM信息
        Map<Object, DynamicObject> bomMap = getBomMap(filterArray);

        // retArray is shared by all iterations and cleared after each successful entry; every path
        // that uses it reassigns it first, so rows from one entry never leak into the next.
        int size = filterArray.size();
        JSONArray retArray = new JSONArray(size);

        // 遍历查询语句
        for (int i = 0; i < size; i++) {
            // 获取请求信息
            String dataId = "";
            // Initialised before the try so the catch block can still echo the request; if reading
            // the entry itself fails, the error object carries "{}" as its data.
            JSONObject filterJson = new JSONObject();
            try {
                filterJson = filterArray.getJSONObject(i);
                Object bomId = filterJson.get("bomId");
                Object expand = filterJson.get("expandConfig");
                Object matId = filterJson.get("materialid");
                Object verObj = filterJson.get("version");
                Object wbs = filterJson.get("wbs");
                Object auxpObj = filterJson.get("auxproperty");
                Object configcode = filterJson.get("configcode");
                Object replaceno = filterJson.get("replaceno");
                Date searchDate = getSearchDate(filterJson);
                Object org = filterJson.get("org");
                String showtype = filterJson.getString("showtype");
                // getNum turns a missing or zero "num" into 1, so demand quantities are never zero
                // when they later divide usage.
                BigDecimal num = getNum(filterJson);
                String model = filterJson.getString("model");
                Object routeId = filterJson.get("routeId"); // 工艺路线id
                // levelCount via getIntValue is 0 when absent, which later selects the 30-level
                // default instead of an explicit depth.
                boolean isCompletenessChk = isCompletenessChk(filterJson); // 是否完整性检查(默认否)
                Integer paralevelCount = filterJson.getIntValue("levelCount");

                // A missing or empty model means the PDM model, which decides both how dataId is
                // built and which configuration service is used later.
                if (model == null || "".equals(model)) {
                    model = "model_pdm";
                }

                // 获取其他信息
                boolean purExpand = getPurExpand(filterJson);
                // Co-product expansion defaults to false; getJsonValue also falls back to false if
                // the value cannot be parsed as a Boolean.
                boolean expandCoByproduct = getJsonValue(filterJson, "expandbycoproduct", false);

                // 获取bom展开定义
                Map<String, TreeMap<Integer, Object>> bomExpandMap = new HashMap<>(16);
                // Fills bomExpandMap as a side effect; when the definition cannot be found the map
                // stays empty, which the validation below treats as an error.
                DynamicObject bomExpandObj = getBomExpandObject(expand, bomExpandMap);
                // 获取随机数信息
                if (isFromModelPom(model)) {
                    dataId = CreateStockByBomUtils.getMulBomFilterStr(filterJson);
                } else {
                    dataId = UUID.randomUUID().toString();
                }

                // True for a missing bomId or one equal to 0; a non-numeric bomId throws here and
                // is reported through the catch as an expansion error.
                boolean isNullBomId = isNullLongId(bomId);

                DynamicObject matObj = matMap.get(matId);
                // && binds tighter than ||, so the entry fails when the expand definition is
                // missing, or when the material is unknown and no BOM id was given at all; a known
                // BOM id alone is enough to proceed.
                if (bomExpandMap.isEmpty() || matObj == null && isNullBomId) {
                    String errorMsg = ResManager.loadKDString("查询条件缺失，请检查物料、BOMID、BOM展开设置。",
                            "BomSearchServiceImpl_0", APPNUM);
                    retData.add(buildErrorRetJson(dataId, filterJson.toString(), errorMsg, errorMsg));
                } else {
                    // 获取展开条件
                    long longorgid = BOMExpandConfigBusiness.getLongValue(org);
                    String purpose = getPurpose(matObj, configcode);
                    String verConfig = BOMExpandConfigBusiness.getExpandVerConfig(bomExpandMap);
                    Set<Long> bomTypeSet = BOMExpandConfigBusiness.getBomTypeOfPurpose(bomExpandMap, purpose);
                    if (bomTypeSet == null || bomTypeSet.isEmpty()) {
                        String matno = matObj == null ? "" : matObj.getString("number");
                        String expno = "";
                        // The definition number shown in the message comes from the "thisno" entry
                        // at key 1; when that entry is absent the number is left blank.
                        TreeMap<Integer, Object> thisnomap = bomExpandMap.get("thisno");
                        if (thisnomap != null) {
                            expno = thisnomap.get(1).toString();
                        }
                        String errorMsg = String.format(
                                ResManager.loadKDString("物料%1$s在BOM展开定义%2$s的BOM类型中不存在满足条件的BOM数据。",
                                        "BomSearchServiceImpl_18", APPNUM),
                                matno, expno);
                        retData.add(buildErrorRetJson(dataId, filterJson.toString(), errorMsg, errorMsg));
                    } else {
                        // Version, WBS and material ids start from the request, converted to long
                        // by BOMExpandConfigBusiness.getLongValue.
                        long bomVerId = BOMExpandConfigBusiness.getLongValue(verObj);
                        long wbsId = BOMExpandConfigBusiness.getLongValue(wbs);
                        long materialId = BOMExpandConfigBusiness.getLongValue(matId);
                        // 配置代码id(未传时为-1)
                        Long configid = (configcode == null ? -1L : Long.parseLong(configcode.toString()));

                        // 指定了BOM时，版本、代用到店、WBS取BOM上的值
                        DynamicObject bomObj = isNullBomId ? null : bomMap.get(bomId);

                        long replaceNoObj = BOMExpandConfigBusiness.getLongValue(replaceno);
                        // When the BOM id resolves to a loaded BOM, its own version, current
                        // replacement number and WBS replace the request values, so the request's
                        // version/WBS are ignored for an explicit BOM.
                        if (bomObj != null) {
                            DynamicObject bomVerObj = bomObj.getDynamicObject("version");
                            bomVerId = bomVerObj == null ? 0L : bomVerObj.getLong("id");
                            replaceNoObj = bomObj.getLong("newreplaceno"); // 现用替代到店
                            wbsId = bomObj.getDynamicObject("wbs") == null ? 0L
                                    : bomObj.getDynamicObject("wbs").getLong("id");
                        }

                        // Header filters: bom matches the chosen BOM id (0 when none), ids limits
                        // BOMs to those visible to the org (-1 when no org), and the rest match
                        // material, type, version, auxiliary property, WBS, replacement number and
                        // configuration code.
                        QFilter bom = new QFilter("id", "=", isNullBomId ? 0L : Long.parseLong(bomId.toString()));
                        QFilter ids = BaseDataServiceHelper.getBaseDataFilter("pdm_mftbom",
                                org == null ? -1L : Long.parseLong(org.toString()));
                        QFilter material = new QFilter("materialid", "=", BOMExpandConfigBusiness.getLongValue(matId));
                        // 目标BOM类型
                        QFilter bomType = new QFilter("type", "in", bomTypeSet);
                        QFilter version = new QFilter("version", "=",
                                BOMExpandConfigBusiness.getLongValue(verObj));
                        QFilter auxproperty = new QFilter("auxproperty", "=",
                                BOMExpandConfigBusiness.getLongValue(auxpObj));
                        QFilter wbsFilter = new QFilter("wbs", "=", BOMExpandConfigBusiness.getLongValue(wbs));
                        QFilter replaceno_sub = new QFilter("newreplaceno", "=", replaceNoObj);
                        QFilter configCodeFilter = new QFilter("configuredcode", "=",
                                BOMExpandConfigBusiness.getLongValue(configcode));
                        // Entry validity window: an entry counts only if its valid date is on or
                        // before the search date and its invalid date is on or after it.
                        QFilter effect = new QFilter("entry.entryvaliddate", "<=", searchDate);
                        QFilter invalid = new QFilter("entry.entryinvaliddate", ">=", searchDate);
                        QFilter enable = new QFilter("enable", "=", "1");
                        QFilter status = new QFilter("status", "=", "C");
                        // Normally only enabled, audited (status C) BOMs count; a completeness
                        // check widens this to enable 0 or 1 and statuses A, B and C.
                        if (isCompletenessChk) { // 是否完整性检查(默认否)
                            enable = new QFilter("enable", "in", Arrays.asList("0", "1"));
                            status = new QFilter("status", "in", Arrays.asList("A", "B", "C"));
                        }
                        QFilter createorg = new QFilter("createorg", "=", org);
                        createorg.and(new QFilter("1", "!=", 1));
                        status.or(createorg);

                        // allDataFilter applies to every BOM reached during expansion;
                        // globalDataFilter selects the starting BOM by type, material, auxiliary
                        // property and configuration code, plus version only when one is known.
                        QFilter[] allDataFilter = new QFilter[] {status, enable, effect, invalid, ids};
                        QFilter[] globalDataFilter = new QFilter[] {bomType, material, auxproperty, status, enable,
                                effect, invalid, ids, configCodeFilter};
                        if (bomVerId != 0) {
                            globalDataFilter = (QFilter[]) ArrayUtils.add(globalDataFilter, version);
                        }

                        // With an explicit BOM id the starting filter is rebuilt around that id,
                        // dropping type, material, auxiliary property, org and version conditions.
                        if (!isNullBomId) {
                            globalDataFilter = new QFilter[] {
                                bom, status, enable, effect, invalid, configCodeFilter};
                        }

                        boolean isshowreplace = filterJson.getBooleanValue("isshowreplace");
                        // isshowreplace adds a condition excluding replacement entries to both
                        // filter sets, so substitute lines disappear at every level.
                        if (isshowreplace) {
                            // 过滤替代分录
                            QFilter isReplaceQf = new QFilter("entry.entryisreplace", "=", false);
                            allDataFilter = (QFilter[]) ArrayUtils.add(allDataFilter, isReplaceQf);
                            globalDataFilter = (QFilter[]) ArrayUtils.add(globalDataFilter, isReplaceQf);
                        }

                        boolean isConfigBom = false;
                        // 构造bom展开参数
                        BomForwardSearchBusinessParam paramclass = new BomForwardSearchBusinessParam();
                        // Parameter object for the forward search; besides the values it carries
                        // in, it also collects the dead-loop check message that is read after the
                        // expansion.
                        paramclass.setIsLeaf("false");
                        paramclass.setDemandCount(num);
                        paramclass.setIssuperbom(false);
                        paramclass.setBomExpandConfig(bomExpandObj);
                        paramclass.setPurexpand(purExpand);
                        paramclass.setPurpose(purpose);
                        // A positive levelCount from the request is used as is, without the upper
                        // bound of 30 that reverseLookup enforces; 0 or less falls back to 30.
                        if (paralevelCount > 0) {
                            paramclass.setLevelCount(paralevelCount);
                        } else {
                            paramclass.setLevelCount(levelCount);
                        }
                        paramclass.setJumpLevelExpand(true); // 支持跳层属性
                        paramclass.setExpandCoByproduct(expandCoByproduct);
                        paramclass.setIsexpandbyroutebom(false);
                        paramclass.setSearchDate(searchDate);
                        paramclass.setConfigcodeid(configid);
                        paramclass.setMaterialId(materialId);
                        paramclass.setVersionId(bomVerId);
                        paramclass.setWbsId(wbsId);
                        paramclass.setReplaceNo(replaceNoObj);
                        paramclass.setShowtype(showtype);
                        paramclass.setTopOrgId(longorgid);
                        // The check flags go into the parameters so the forward search records
                        // check results during expansion instead of only producing rows.
                        paramclass.setIsDeadLoopCheck(isDeadLoopChk(filterJson));
                        paramclass.setIsCompletenessCheck(isCompletenessChk); // 是否完整性检查(默认否)

                        BomForwardSearchBusiness forwardBusiness = new BomForwardSearchBusiness(paramclass);
                        // A configuration code other than null or "0" goes down the configuration
                        // branch; everything else expands the manufacturing BOM directly.
                        if (configcode != null && !"0".equals(configcode.toString())) {
                            // If some BOM already matches the starting filter, including its
                            // configuration code, that order BOM is expanded like an ordinary
                            // manufacturing BOM; otherwise the rows are built from the product
                            // configuration.
                            if (QueryServiceHelper.exists("pdm_mftbom", globalDataFilter)) {
                                // 构造dataset
                                DataSet set = forwardBusiness.getDataSet(allDataFilter, globalDataFilter, showtype,
                                        false, searchDate, replaceNoObj, null, verConfig, bomVerId, wbsId, true, 0L);
                                // 返回给调用参数
                                retArray = MMCUtils.parseToJSONArray(set);
                                // filterJumpLevelRows only acts for show type "D", where it drops
                                // rows flagged as jump-level expansions.
                                retArray = filterJumpLevelRows(retArray, showtype);
                                logger.info(
                                        "----BomSearchServiceImpl.bomExpandForMulType. "
                                                + "isExpandByOrderBom,globalDataFilter="
                                                + toStr(globalDataFilter) + ",allDataFilter="
                                                + toStr(allDataFilter) + ",showtype=" + showtype + ",params:"
                                                + filterJson.toJSONString());
                            } else {
                                // The non-POM service takes a list of configuration code ids,
                                // while the POM service takes an object mapping the configuration
                                // code to the route id.
                                List<Long> list = new ArrayList<>();
                                list.add(configcode == null ? -1L : Long.parseLong(configcode.toString()));
                                JSONObject configList = new JSONObject();
                                configList.put(configcode.toString(), BOMExpandConfigBusiness.getLongValue(routeId));

                                JSONObject params = new JSONObject();
                                params.put("searchTime", searchDate);
                                params.put("isNeedProRoute", false);
                                params.put("model", model);
                                if (isFromModelPom(model)) {
                                    params.put("configCodeList", configList);
                                } else {
                                    params.put("configCodeList", list);
                                }
                                params.put("bomId", bomId);
                                params.put("matId", matId == null ? -1 : Long.parseLong(matId.toString()));
                                params.put("bomVer", verObj == null ? 0 : Long.parseLong(verObj.toString()));
                                params.put("purchaseExpand", purExpand);
                                params.put("num", num);
                                params.put("wbs", wbsId);
                                params.put("org", org == null ? -1 : Long.parseLong(org.toString()));

                                JSONObject retObj = null;
                                // The POM model uses the work-order configuration service and
                                // every other model the feature-based configuration list; both
                                // receive the same JSON parameters and the forward-search
                                // parameter object.
                                if (isFromModelPom(model)) {
                                    retObj = ProConfigSearchForWorkOrderBuniesss.getInstance()
                                            .getConfigBomForWorkOrder(params.toJSONString(), paramclass);
                                } else {
                                    retObj = ProductConifgListBusiness.getInstance()
                                            .getProdConfigListByFeature(params.toJSONString(), paramclass);
                                }

                                // The configuration JSON is turned into a DataSet with the same
                                // columns the forward search produces, so downstream code sees one
                                // row layout whatever the source.
                                RowMeta rowMeta = getRowMeta(forwardBusiness);
                                long configCodeId = configcode == null ? 0 : Long.parseLong(configcode.toString());
                                BOMReportFromProConfigBusiness business =
                                        new BOMReportFromProConfigBusiness("");
                                DataSet set = business.parseToDataSetFromJson(rowMeta, retObj, configCodeId);

                                // For show type B, rows are grouped by the forward search's
                                // display columns, commonused is summed per group, and the result
                                // is sorted by entrymaterialId; two rows of usage 2 and 3 for the
                                // same material become one row of 5.
                                if ("B".equals(showtype)) {
                                    String showItems = forwardBusiness.getShowTogeterItems();
                                    // 展开方式为B时按显示字段分组汇总用量
                                    set = set.groupBy(showItems.split(",")).sum("commonused").finish().orderBy(
                                            new String[] {"entrymaterialId"});
                                }
                                // Marks configuration rows so the quantity recalculation below is
                                // skipped for them.
                                isConfigBom = true;
                                retArray = MMCUtils.parseToJSONArray(set);

                                logger.info("----BomSearchServiceImpl.bomExpandForMulType. "
                                        + "isExpandByConfigBom,globalDataFilter=" + toStr(globalDataFilter)
                                        + ",showtype=" + showtype + ",params:"
                                        + filterJson.toJSONString());
                            }
                        } else { // 按制造BOM展开
                            DataSet set = forwardBusiness.getDataSet(allDataFilter, globalDataFilter, showtype,
                                    false, searchDate, replaceNoObj, null, verConfig, bomVerId, wbsId, true, 0L);
                            retArray = MMCUtils.parseToJSONArray(set);
                            retArray = filterJumpLevelRows(retArray, showtype);
                            logger.info(
                                    "----BomSearchServiceImpl.bomExpandForMulType. isExpandByMfgBom,"
                                            + "globalDataFilter=" + toStr(globalDataFilter)
                                            + ",allDataFilter=" + toStr(allDataFilter) + ",showtype=" + showtype
                                            + ",params:" + filterJson.toJSONString());
                        }

                        // In check mode the entry's result is a check message instead of cached
                        // rows: the dead-loop message collected by the search, or for a
                        // completeness check the JSON text of the expanded rows themselves. An
                        // empty message yields a success object, anything else an error object
                        // carrying the message, and nothing is cached.
                        if (paramclass.isDeadLoopCheck() || paramclass.isCompletenessCheck()) { // 死循环检查抛出死循环异常信息、完整性检查抛出完整性检查结果
                            String chkMsg = paramclass.getExpandChkMsg().toString();
                            if (paramclass.isCompletenessCheck()) { // 抛具体物料结果集
                                chkMsg = retArray.toString();
                            }
                            // For a completeness check the message is the row array's JSON text,
                            // which is "[]" even when no rows came back, so it is never empty and
                            // is always returned in the error shape.
                            if (StringUtils.isEmpty(chkMsg)) {
                                retData.add(buildSuccessfulRetJson(dataId, retArray.size(), filterJson.toJSONString()));
                            } else {
                                retData.add(buildErrorRetJson(dataId, filterJson.toJSONString(), chkMsg, chkMsg));
                            }
                            // continue skips quantity recalculation and caching, so check results
                            // are never written to the cache.
                            retArray.clear();
                            continue;
                        }

                        // 返回前处理数量
                        if (!isConfigBom) {
                            // Adds entryunitqty per row using the demand quantity; configuration
                            // rows are excluded because their quantities come ready from the
                            // configuration services.
                            initReturnDataForJson(retArray, num);
                        }

                        // 数据放置缓存
                        setDataToCache(retArray, dataId, getRedisCacheTimeOut(filterJson));
                        // The success object reports the cache key and row count; the rows
                        // themselves are only in the cache under dataId.
                        retData.add(buildSuccessfulRetJson(dataId, retArray.size(), filterJson.toJSONString()));
                        retArray.clear();
                    }
                }
            } catch (Exception e) {
                // Logs and records a generic expansion error with the exception text as detail,
                // keeping the dataId assigned so far (empty if the failure came before it was
                // built).
                logger.error(e);
                retData.add(buildErrorRetJson(dataId, filterJson.toJSONString(), getExpandErrorMsg(),
                        PlatformUtils.getExceptionString(e)));
            }
        }
        return retData.toString();
    }

    private String getExpandErrorMsg() {
        return ResManager.loadKDString("BOM展开异常。", "BomSearchServiceImpl_1", APPNUM);
    }

    /**
     * 如果查询类型为跳层，则需要去掉跳层展开的行
     */
    private JSONArray filterJumpLevelRows(JSONArray dataArray, String showType) {
        // Only show type "D" is filtered; any other type, including null, returns the same array
        // instance untouched.
        if (!"D".equals(showType)) {
            return dataArray;
        }
        int isize = dataArray.size();
        JSONArray retArray = new JSONArray();
        for (int i = 0; i < isize; i++) {
            JSONObject dataObj = (JSONObject) dataArray.get(i);
            // A missing entryisjumplevel reads as false, so such rows are kept.
            if (!dataObj.getBooleanValue("entryisjumplevel")) {
                retArray.add(dataObj);
            }
        }
        return retArray;
    }

    /**
     * Stores the rows as one JSON string under dataId in the shared cache region that callers read
     * by the returned dataKey.
     */
    private void setDataToCache(JSONArray dataArray, String dataId, int timeout) {
        // 获取缓存工厂
        DistributeSessionlessCache cache =
                CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("mmc-fmm-bomsearch");

        // Circular reference detection is off so repeated objects are written out in full instead
        // of as fastjson $ref references, which readers of the cached text would otherwise have to
        // resolve.
        String cacheStr = JSON.toJSONString(dataArray, SerializerFeature.DisableCircularReferenceDetect);
        // A timeout of -1 stores without expiry; any other value is passed to the cache as the
        // timeout.
        if (timeout == -1) {
            cache.put(dataId, cacheStr);
        } else {
            cache.put(dataId, cacheStr, timeout);
        }
    }

    // 获取追加字段rowmeta
    public RowMeta getRowMeta(BomForwardSearchBusiness forwardBusiness) {
        // Runs a query that matches no row only to obtain its column layout with topWbsId added,
        // then closes the DataSet and keeps just the metadata.
        DataSet dataSet = getNullDataSet(forwardBusiness);
        dataSet = dataSet.addField("0L", "topWbsId");
        RowMeta meta = dataSet.getRowMeta();
        dataSet.close();
        return meta;
    }

    public DataSet getNullDataSet(BomForwardSearchBusiness forwardBusiness) {
        String formNum = "pdm_mftbom";
        String randomId = UUID.randomUUID().toString().replace("-", "");
        String selectItems = forwardBusiness.getSelectItems("1");
        // Appends a randomId column built from a per-call UUID and the version, a tmpver copy of
        // version and a constant topWbsId, so the layout matches what the forward search adds to
        // its own queries.
        selectItems = selectItems + ",concat('" + randomId + "',version) randomId,version tmpver,0 as topWbsId";
        // The id = -1 filter makes the query return no rows; only its metadata is needed.
        DataSet ds = QueryServiceHelper.queryDataSet("BOMForwardSearchReportPlugin", formNum, selectItems,
                new QFilter[] {new QFilter("id", "=", -1L)}, null);
        // addTmpField lets the forward search add its own temporary columns, so the empty set
        // carries every column the search output has.
        ds = forwardBusiness.addTmpField(ds);
        return ds;
    }

    /**
     * Batch-loads expand definitions named by each entry's "expandConfig", with only the BOM type
     * fields; a non-numeric id throws, and an empty input or no ids returns an empty map.
     */
    private Map<Object, DynamicObject> getBomExpandConfig(JSONArray filterArray) {
        Map<Object, DynamicObject> retMap = new HashMap<>(64);
        if (filterArray == null || filterArray.isEmpty()) {
            return retMap;
        }

        Set<Long> expandIdSet = new HashSet<>(100);
        for (int i = 0; i < filterArray.size(); i++) {
            JSONObject filterJson = filterArray.getJSONObject(i);
            Object expand = filterJson.get("expandConfig");
            if (expand != null) {
                long expandId = Long.parseLong(expand.toString());
                expandIdSet.add(expandId);
            }
        }
        QFilter filter = new QFilter("id", "in", expandIdSet);
        if (expandIdSet.isEmpty()) {
            return retMap;
        }
        String fields = "id,superbomtype,probomtype,orderbomtype";
        return BusinessDataServiceHelper.loadFromCache("mpdm_bomexpandconfig", fields,
                new QFilter[] {filter});
    }

    /**
     * Looks up an expand definition by number, accepting only an enabled, audited (status C) one;
     * a null number returns null without querying.
     */
    private DynamicObject getDefBomExpandConfigByNum(String bomExpandNum) {
        if (bomExpandNum == null) {
            return null;
        }
        QFilter expandIdFilter = new QFilter("number", "=", bomExpandNum);
        QFilter status = new QFilter("status", "=", "C");
        QFilter enable = new QFilter("enable", "=", "1");
        return BusinessDataServiceHelper.loadSingleFromCache("mpdm_bomexpandconfig",
                new QFilter[] {expandIdFilter, status, enable});
    }

    /**
     * Loads the first-level materials named by each entry's "materialid" with the fields used for
     * purpose detection (configproperties) and error messages (number); the map key is the
     * material id.
     */
    private Map<Object, DynamicObject> getFirstLevelMat(JSONArray filterArray) {
        Set<Long> matIdSet = getArrayLongValueSet(filterArray, "materialid");
        if (matIdSet.isEmpty()) {
            return new HashMap<Object, DynamicObject>(16);
        }
        QFilter filter = new QFilter("id", "in", matIdSet);
        String fields = "id,number,configproperties,isvariant,relconfigmaterial";
        return BusinessDataServiceHelper.loadFromCache("bd_material", fields,
                new QFilter[] {filter});
    }

    @Override
    public String sumLevelForwardSearch() {
        return null;
    }

    @Override
    public String firstLevelBackForwardSearch() {
        return null;
    }

    @Override
    public String allLevelBackForwardSearch(String filterStr) {
        JSONArray retData = new JSONArray(10);
        return retData.toString();
    }

    /**
     * Same cache write as the JSONArray overload, but serialises a list of maps with default
     * settings, so repeated objects may be written as references.
     */
    private void setDataToCache(List<Map<String, Object>> dataList, String dataId, int timeout) {
        // 获取缓存工厂
        DistributeSessionlessCache cache =
                CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("mmc-fmm-bomsearch");
        if (timeout == -1) {
            cache.put(dataId, JSONObject.toJSONString(dataList));
        } else {
            cache.put(dataId, JSONObject.toJSONString(dataList), timeout);
        }
    }

    @Override
    public String sumLevelBackForwardSearch() {
        return null;
    }

    /**
     * Expands one BOM for allLevelForwardSearch using the "time" date, "num" quantity and "type"
     * show type (default "D"), then caches the rows under a readable composite key. It does
     * nothing unless the entry id equals the loaded BOM's id, and any expansion failure is
     * rethrown as KDBizException, which aborts the whole batch.
     */
    private JSONArray doQuery(JSONObject filterJson, DynamicObject bomObj, JSONArray retData) {
        long id = filterJson.getLong("id");
        Date searchDate = filterJson.getDate("time");
        // 物料数量
        BigDecimal demandCount = filterJson.getBigDecimal("num");
        // bom展开定义
        Object expand = filterJson.get("expandConfig");
        // 获取展开类型
        String expandType = filterJson.containsKey("type") ? filterJson.getString("type") : "D";
        // An empty "type" string also falls back to "D", not only a missing key.
        if (StringUtils.isEmpty(expandType)) {
            expandType = "D";
        }

        // 获取请求参数
        long time = searchDate.getTime();
        // Version, current replacement number, creating org and WBS come from the loaded BOM
        // header, not from the request.
        long bomId = bomObj.getLong("id");
        DynamicObject verObj = bomObj.getDynamicObject("version");
        long insteadObj = bomObj.getLong("newreplaceno");
        DynamicObject createorgObj = bomObj.getDynamicObject("createorg");
        DynamicObject wbsObj = bomObj.getDynamicObject("wbs");

        long bomVerId = verObj == null ? 0L : verObj.getLong("id");
        long wbsid = wbsObj == null ? 0L : wbsObj.getLong("id");

        // 获取bom展开定义
        if (id == bomId) {
            // Purpose is fixed to "A" here, so only the BOM types the definition lists for that
            // purpose take part in the expansion.
            Map<String, TreeMap<Integer, Object>> bomExpandMap = new HashMap<>(16);
            DynamicObject bomExpandObj = getBomExpandObject(expand, bomExpandMap);
            // 用途
            String purpose = "A";
            // 获取bom类型
            Set<Long> bomTypeSet = BOMExpandConfigBusiness.getBomTypeOfPurpose(bomExpandMap, purpose);
            // 获取其他过滤条件
            QFilter ids = BaseDataServiceHelper.getBaseDataFilter("pdm_mftbom", createorgObj.getLong("id"));
            // 目标BOM类型
            QFilter bomType = new QFilter("type", "in", bomTypeSet);
            QFilter effect = new QFilter("entry.entryvaliddate", "<=", searchDate);
            QFilter invalid = new QFilter("entry.entryinvaliddate", ">=", searchDate);
            QFilter enable = new QFilter("enable", "=", "1");
            QFilter status = new QFilter("status", "=", "C");
            QFilter bom = new QFilter("id", "=", bomId);

            // Every reached BOM must be of an allowed type, audited, enabled, valid on the date
            // and visible to the BOM's creating org, while the start is that one BOM.
            QFilter[] allDataFilter = new QFilter[] {bomType, status, enable, effect, invalid, ids};
            // 选择的bom条件
            QFilter[] globalDataFilter = new QFilter[] {bom, status, enable, effect, invalid};

            try {
                // Uses the older constructor with default depth and options, and
                // getBomLevelSearch, which returns rows as maps instead of a DataSet.
                BomForwardSearchBusiness forwardSearch =
                        new BomForwardSearchBusiness("false", demandCount, false, bomExpandObj, false,
                                purpose);
                @SuppressWarnings("unchecked")
                List<Map<String, Object>> dataList =
                        forwardSearch.getBomLevelSearch(allDataFilter, globalDataFilter, expandType,
                                false, searchDate, insteadObj, "", "A", bomVerId, wbsid);
                // 构造缓存key
                String dataKey = bomId + "-" + demandCount;
                // The key is bomId-num-date-type-routeId; the date part is the exact millisecond
                // time when BOM expand time is switched on, otherwise the day as yyyy-MM-dd. BOM
                // 100, num 2, type D and route 55 give 100-2-<date part>-D-55, and a missing
                // routeId adds the text "null".
                boolean isBomExpandTime = MmcCommonHelper.IsBomExpandTime();
                if (isBomExpandTime) {
                    dataKey = dataKey + "-" + time;
                } else {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    dataKey = dataKey + "-" + sdf.format(searchDate);
                }
                dataKey = dataKey + "-" + expandType;

                String routeId = filterJson.getString("routeId");
                // 加上工艺路线id
                dataKey = dataKey + "-" + routeId;

                // 返回前处理数量
                initReturnData(dataList, demandCount);
                // 数据放置缓存
                setDataToCache(dataList, dataKey, getRedisCacheTimeOut(filterJson));
                // The returned dataKey is this composite key, so identical requests overwrite the
                // same cache entry instead of creating new ones.
                retData.add(buildSuccessfulRetJson(dataKey, dataList.size(), filterJson.toString()));
            } catch (Exception e) {
                // Only the exception text is logged before wrapping, and the wrapped error carries
                // the generic expansion message.
                logger.info(e.toString());
                throw new KDBizException(e, new ErrorCode("bomSearchException", getExpandErrorMsg()));
            }
        }

        return retData;
    }

    /**
     * Map-based twin of initReturnDataForJson used by doQuery: writes entryunitqty into each row
     * map with the same level, fixed-quantity and conversion rules.
     */
    private void initReturnData(List<Map<String, Object>> dataList, BigDecimal demandCount) {
        if (dataList == null || dataList.isEmpty()) {
            return;
        }
        for (int i = 0; i < dataList.size(); i++) {
            Map<String, Object> maps = dataList.get(i);
            String level = (String) maps.get("level");
            String parentfxd = (String) maps.get("parentfxd");
            BigDecimal entryqtynumerator = (BigDecimal) maps.get("entryqtynumerator");
            BigDecimal entryqtydenominator = (BigDecimal) maps.get("entryqtydenominator");
            String entryqtytype = (String) maps.get("entryqtytype");
            BigDecimal commonused = (BigDecimal) maps.get("commonused");
            BigDecimal oneNumerator = null;
            // 一级零层数量
            if (StringUtils.isEmpty(level) || "1".equals(level)) {
                // First-level rows (level empty or "1") take the entry numerator directly as the
                // per-unit quantity.
                maps.put("entryunitqty", entryqtynumerator);
                continue;
            }
            // 子层级数量
            if ("1".equals(parentfxd) || "B".equals(entryqtytype)) {
                // A fixed parent ("1") or fixed quantity type "B" uses commonused × denominator;
                // otherwise it is divided by the demand count, so usage 6, denominator 2 and
                // demand 3 give 4, whereas the fixed rule gives 12.
                oneNumerator = MMCUtils.multiply(commonused, entryqtydenominator);
                maps.put("entryqtytype", "B");
            } else {
                oneNumerator = MMCUtils.multiplyAndDivide(commonused, entryqtydenominator, demandCount);
            }
            // Reads the type captured before the put above, so only rows that were already "B" are
            // multiplied by convertrate: 12 × 0.5 gives 6. Rows switched to "B" only because of a
            // fixed parent are not converted.
            if ("B".equals(entryqtytype)) {
                BigDecimal convertrate = (BigDecimal) maps.get("convertrate");
                oneNumerator = MMCUtils.multiply(oneNumerator, convertrate);
            }
            maps.put("entryunitqty", oneNumerator);
        }
    }

    /**
     * Adds entryunitqty to every JSON row in place; empty or null input is a no-op, and rows are
     * never removed or reordered.
     */
    private void initReturnDataForJson(JSONArray dataArray, BigDecimal demandCount) {
        if (dataArray == null || dataArray.isEmpty()) {
            return;
        }
        for (int i = 0; i < dataArray.size(); i++) {
            JSONObject obj = (JSONObject) dataArray.get(i);
            BigDecimal oneNumerator = null;
            String level = obj.getString("level");
            // 一级零层数量
            if (StringUtils.isEmpty(level) || "1".equals(level)) {
                // First-level rows (level empty or "1") take the entry numerator directly as the
                // per-unit quantity.
                BigDecimal entryqtynumerator = obj.getBigDecimal("entryqtynumerator");
                obj.put("entryunitqty", entryqtynumerator);
                continue;
            }
            String parentfxd = obj.getString("parentfxd");
            BigDecimal entryqtydenominator = obj.getBigDecimal("entryqtydenominator");
            String entryqtytype = obj.getString("entryqtytype");
            BigDecimal commonused = obj.getBigDecimal("commonused");
            // 子层级数量
            if ("1".equals(parentfxd) || "B".equals(entryqtytype)) {
                // A fixed parent or fixed quantity type gives a quantity independent of demand;
                // usage 6 with denominator 2 yields 12 and the row is marked "B" in the output.
                oneNumerator = MMCUtils.multiply(commonused, entryqtydenominator);
                obj.put("entryqtytype", "B");
            } else {
                // A variable row spreads total usage over the demand: usage 6, denominator 2 and
                // demand 3 give 6 × 2 / 3 = 4.
                oneNumerator = MMCUtils.multiplyAndDivide(commonused, entryqtydenominator, demandCount);
            }
            // Uses the type read before the put, so only rows originally of type "B" get the unit
            // conversion rate applied.
            if ("B".equals(entryqtytype)) {
                BigDecimal convertrate = obj.getBigDecimal("convertrate");
                oneNumerator = MMCUtils.multiply(oneNumerator, convertrate);
            }
            obj.put("entryunitqty", oneNumerator);
        }
    }

    /**
     * Purchase expansion defaults to true when "purexpand" is missing or empty; otherwise only a
     * case-insensitive "true" enables it, so "1" or "yes" mean false.
     */
    private boolean getPurExpand(JSONObject filterJson) {
        String purExpandStr = filterJson.getString("purexpand");
        if (purExpandStr == null || "".equals(purExpandStr)) {
            purExpandStr = "true";
        }
        return Boolean.parseBoolean(purExpandStr);
    }

    /**
     * Converts the string value of a key to the class of defvalue, which must not be null since
     * its class picks the parser. Empty input, a parse failure or an unsupported class all return
     * defvalue, so "abc" with default 5 gives 5.
     */
    @SuppressWarnings("unchecked")
    private <T> T getJsonValue(JSONObject filterJson, String keys, T defvalue) {
        String input = filterJson.getString(keys);
        if (input == null || "".equals(input)) {
            return defvalue;
        }
        try {
            Class<?> targetType = defvalue.getClass();
            if (targetType == String.class) {
                return (T) input;
            } else if (targetType == Integer.class) {
                return (T) Integer.valueOf(input);
            } else if (targetType == Double.class) {
                return (T) Double.valueOf(input);
            } else if (targetType == Boolean.class) {
                return (T) Boolean.valueOf(input);
            } else if (targetType == Long.class) {
                return (T) Long.valueOf(input);
            } else if (targetType == Float.class) {
                return (T) Float.valueOf(input);
            } else if (targetType == BigDecimal.class) {
                return (T) new BigDecimal(input);
            } else {
                return defvalue;
            }
        } catch (Exception e) {
            return defvalue;
        }
    }

    /**
     * Null or zero becomes 1, both to have a usable default and to avoid dividing by zero in the
     * quantity rules; negative values are kept as sent.
     */
    private BigDecimal getNum(JSONObject filterJson) {
        BigDecimal num = filterJson.getBigDecimal("num");
        if (num == null || num.compareTo(BigDecimal.ZERO) == 0) {
            num = BigDecimal.ONE;
        }
        return num;
    }

    /**
     * A missing "searchDate" means the current time at the moment of the call.
     */
    private Date getSearchDate(JSONObject filterJson) {
        Date searchDate = filterJson.getDate("searchDate");
        if (searchDate == null) {
            searchDate = new Date();
        }
        return searchDate;
    }

    /**
     * Returns a new, unsaved expand-definition object that holds only the id, and copies the
     * definition's settings map into the caller's bomExpandMap. With no expandObj the definition
     * with number "PP01" is used and its id is read from the "id" entry at key 1, or 0 when that
     * key is absent.
     */
    private DynamicObject getBomExpandObject(Object expandObj,
            Map<String, TreeMap<Integer, Object>> bomExpandMap) {
        DynamicObject bomExpandObj = BusinessDataServiceHelper.newDynamicObject("mpdm_bomexpandconfig");
        Map<String, TreeMap<Integer, Object>> bomExpandTmpMap = new HashMap<>(16);
        if (expandObj != null) {
            // 获取BOM展开定义的值
            Long expandId = BOMExpandConfigBusiness.getLongValue(expandObj);
            bomExpandTmpMap = BOMExpandConfigBusiness.getBomExpandConfig(expandId);
            bomExpandObj.set("id", expandId);
        } else {
            bomExpandTmpMap = BOMExpandConfigBusiness.getBomExpandConfigByNum("PP01");
            TreeMap<Integer, Object> bomExpandIdMap = bomExpandTmpMap.get("id");
            long bomExpand = bomExpandIdMap == null || bomExpandIdMap.get(1) == null ? 0L
                    : Long.parseLong(bomExpandIdMap.get(1).toString());
            bomExpandObj.set("id", bomExpand);
        }
        // Copies entries into the caller's map instead of replacing it, because callers hold that
        // reference and test it for emptiness afterwards.
        for (Map.Entry<String, TreeMap<Integer, Object>> entry : bomExpandTmpMap.entrySet()) {
            bomExpandMap.put(entry.getKey(), entry.getValue());
        }
        return bomExpandObj;
    }

    /**
     * Error shape of a per-entry result: count is always 0, data echoes the request text, msg is
     * the message for users and detialmsg holds the detail, which may be the same message or an
     * exception string.
     */
    private JSONObject buildErrorRetJson(String dataKey, String data, String errorMsg,
            String detailErrorMsg) {
        JSONObject retJson = new JSONObject();
        retJson.put("dataKey", dataKey);
        retJson.put("count", 0);
        retJson.put("data", data);
        retJson.put("success", false);
        retJson.put("msg", errorMsg);
        retJson.put("detialmsg", detailErrorMsg);
        return retJson;
    }

    /**
     * Success shape: dataKey is the cache key of the stored rows, count the number of rows stored,
     * and both message fields are empty strings.
     */
    private JSONObject buildSuccessfulRetJson(String dataKey, int size, String data) {
        JSONObject retJson = new JSONObject();
        retJson.put("dataKey", dataKey);
        retJson.put("count", size);
        retJson.put("data", data);
        retJson.put("success", true);
        retJson.put("msg", "");
        retJson.put("detialmsg", "");
        return retJson;
    }

    // 用途
    private String getPurpose(DynamicObject matObj, Object configcode) {
        // Purpose is "A" unless the material's configproperties is "2" or "3"; then a
        // configuration code other than null or "0" gives "C" and none gives "B". A null material
        // also yields "A".
        String purpose = "A";
        if (matObj != null) {
            String configproperties = matObj.getString("configproperties");
            if (!"2".equals(configproperties) && !"3".equals(configproperties)) {
                purpose = "A";
            } else {
                if (configcode != null && !"0".equals(configcode.toString())) {
                    purpose = "C";
                } else {
                    purpose = "B";
                }
            }
        }
        return purpose;
    }

    // 获取long的值
    private long getLongValue(Object data) {
        // Integer is widened, a DynamicObject yields its primary key cast to Long, and an empty
        // String gives 0; any other type, including other numbers and null, gives 0.
        if (data instanceof Long) {
            return (Long) data;
        } else if (data instanceof Integer) {
            return Long.parseLong(data.toString());
        } else if (data instanceof DynamicObject) {
            return (Long) ((DynamicObject) data).getPkValue();
        } else if (data instanceof String) {
            return StringUtils.isEmpty((String) data) ? 0L : Long.parseLong((String) data);
        } else {
            return 0L;
        }
    }

    /**
     * Uses the request's routeId when it is non-zero; otherwise finds one by org, material and the
     * route-specific version, replacement number and WBS keys, with the search date and auxiliary
     * property.
     */
    private long getRouteId(JSONObject filterJson) {
        long routeId = getLongValue(filterJson.get("routeId"));
        if (routeId == 0L) {
            // 未传routeId时，按组织、物料、版本、代用到店、WBS、日期、辅助属性查询工艺路线
            routeId = BOMExpandConfigBusiness.queryRouteId(getLongValue(filterJson.get("org")),
                    getLongValue(filterJson.get("materialid")),
                    getLongValue(filterJson.get("routeversion")),
                    getLongValue(filterJson.get("routereplace")),
                    getLongValue(filterJson.get("routewbs")), getSearchDate(filterJson),
                    getLongValue(filterJson.get("auxproperty")));
        }
        return routeId;
    }

    /**
     * Route-aware variant of the multi-type expansion: always the PDM model, simple show type "A",
     * default depth, and no check modes. Each entry is checked in order for expand definition,
     * material and BOM types, and each failing step records its own error message and moves on to
     * the next entry.
     */
    @Override
    public String bomExpandByRoute(String filterStr) {
        JSONArray retData = new JSONArray(16);
        // 构造json其它条件
        JSONArray filterArray = JSON.parseArray(filterStr);
        if (filterArray.isEmpty()) {
            return "";
        }
        int size = filterArray.size();

        // 获取物料信息
        Map<Object, DynamicObject> matMap = getFirstLevelMat(filterArray);
        // 获取BOM信息
        Map<Object, DynamicObject> bomMap = getBomMap(filterArray);

        // Fixed for every entry: the show type is "A", so the jump-level filter below leaves rows
        // unchanged.
        String model = "model_pdm";
        String showtype = "A"; // 简单展开
        DynamicObject bom = null, matObj = null;

        JSONArray retArray = new JSONArray(size);
        // 遍历查询语句
        for (int i = 0; i < size; i++) {
            // 获取请求信息
            String dataId = "";
            JSONObject filterJson = new JSONObject();
            try {
                filterJson = filterArray.getJSONObject(i);
                Object org = filterJson.get("org");
                Object bomId = filterJson.get("bomId");
                Object matId = filterJson.get("materialid");
                Object expand = filterJson.get("expandConfig");
                boolean purExpand = getPurExpand(filterJson);
                BigDecimal num = getNum(filterJson);
                Date searchDate = getSearchDate(filterJson);
                Object verObj = filterJson.get("version");
                Object wbs = filterJson.get("wbs");
                Object auxpObj = filterJson.get("auxproperty");
                Object configcode = filterJson.get("configcode");
                Object replaceno = filterJson.get("replaceno");
                boolean expandCoByproduct = false; // 展开联产品,默认为否
                // Every entry gets a random cache key, so repeating a request stores a new copy
                // instead of overwriting the previous one.
                dataId = UUID.randomUUID().toString();

                // 获取bom展开定义
                Map<String, TreeMap<Integer, Object>> bomExpandMap = new HashMap<>(16);
                DynamicObject bomExpandObj = getBomExpandObject(expand, bomExpandMap);
                // An empty settings map means neither the given expandConfig nor the default
                // "PP01" definition was found.
                if (bomExpandMap.isEmpty()) {
                    String errorMsg =
                            ResManager.loadKDString(
                                    "无法找到BOM展开设置数据，请检查传入条件中的“expandConfig”参数或与之的“PP01”展开设置。",
                                    "BomSearchServiceImpl_3", APPNUM);
                    retData.add(buildErrorRetJson(dataId, filterJson.toJSONString(), errorMsg, errorMsg));
                    continue;
                }

                // 获取物料信息
                matObj = matMap.get(matId);
                // Unlike bomExpandForMulType, the material must always be known here, even when a
                // bomId is given.
                if (matObj == null) {
                    String errorMsg =
                            String.format(
                                    ResManager.loadKDString(
                                            "传入条件中的“materialid”字段数据“%1$s”无法找到对应的物料编码。",
                                            "BomSearchServiceImpl_4", APPNUM),
                                    matId);
                    retData.add(buildErrorRetJson(dataId, filterJson.toJSONString(), errorMsg, errorMsg));
                    continue;
                }
                // 获取用途范围
                String purpose = getPurpose(matObj, configcode);
                // 查询时需指定查询的业务bom类型(从bom展开定义中获取bom类型)
                Set<Long> bomTypeSet = BOMExpandConfigBusiness.getBomTypeOfPurpose(bomExpandMap, purpose);
                // No BOM type for the material's purpose means no BOM can qualify, so the entry
                // stops here.
                if (bomTypeSet == null || bomTypeSet.isEmpty()) {
                    String errorMsg =
                            ResManager.loadKDString(
                                    "BOM展开设置中无对应用途的BOM类型。", "BomSearchServiceImpl_5", APPNUM);
                    retData.add(buildErrorRetJson(dataId, filterJson.toJSONString(), errorMsg, errorMsg));
                    continue;
                }
                // 如果bomid不是空，则根据bomid获取其BOM版本、代用到店、wbs
                bom = null;
                // An unknown bomId leaves bom null, so the request's version, replacement and WBS
                // values and the material-based start filter stay in effect; only a found BOM
                // overrides them.
                if (bomId != null) {
                    bom = bomMap.get(bomId);
                    if (bom != null) {
                        DynamicObject bomVerObj = bom.getDynamicObject("version");
                        verObj = bomVerObj == null ? 0L : bomVerObj.getLong("id");
                        replaceno = bom.getLong("newreplaceno");
                        wbs = bom.getDynamicObject("wbs") == null ? 0L
                                : bom.getDynamicObject("wbs").getLong("id");
                    }
                }

                // 获取工艺路线id
                long routeId = getRouteId(filterJson);

                // 获取其他信息
                String verConfig = BOMExpandConfigBusiness.getExpandVerConfig(bomExpandMap);

                // 获取其他过滤条件
                long bomVerId = BOMExpandConfigBusiness.getLongValue(verObj);
                long wbsId = BOMExpandConfigBusiness.getLongValue(wbs);
                long replaceNoObj = BOMExpandConfigBusiness.getLongValue(replaceno);

                // The bom filter uses 0 when no bomId was given; it is only used when the BOM was
                // actually found.
                QFilter bomFilter =
                        new QFilter("id", "=", bomId == null ? 0 : Long.parseLong(bomId.toString()));
                QFilter ids = BaseDataServiceHelper.getBaseDataFilter("pdm_mftbom",
                        org == null ? -1 : Long.parseLong(org.toString()));
                QFilter material = new QFilter("materialid", "=", BOMExpandConfigBusiness.getLongValue(matId));
                QFilter bomType = new QFilter("type", "in", bomTypeSet);
                QFilter version = new QFilter("version", "=",
                        BOMExpandConfigBusiness.getLongValue(verObj));
                QFilter auxproperty = new QFilter("auxproperty", "=",
                        BOMExpandConfigBusiness.getLongValue(auxpObj));
                QFilter configCodeFilter = new QFilter("configuredcode", "=",
                        BOMExpandConfigBusiness.getLongValue(configcode));
                QFilter effect = new QFilter("entry.entryvaliddate", "<=", searchDate);
                QFilter invalid = new QFilter("entry.entryinvaliddate", ">=", searchDate);
                QFilter enable = new QFilter("enable", "=", "1");
                QFilter status = new QFilter("status", "=", "C");

                // allDataFilter limits every BOM reached to audited, enabled, date-valid and
                // org-visible ones; WBS and replacement number are not filter conditions here.
                QFilter[] allDataFilter = new QFilter[] {status, enable, effect, invalid, ids};
                // 选择的bom条件，不按wbs、代用到店过滤
                QFilter[] globalDataFilter = new QFilter[] {bomType, material, auxproperty, status, enable,
                        effect, invalid, ids, configCodeFilter};
                if (bomVerId != 0) {
                    globalDataFilter = (QFilter[]) ArrayUtils.add(globalDataFilter, version);
                }
                // A found BOM replaces the material-based start filter with one on its id, keeping
                // the status, enable, validity and configuration code conditions.
                if (bom != null) {
                    globalDataFilter = new QFilter[] {
                        bomFilter, status, enable, effect, invalid, configCodeFilter};
                }

                boolean isConfigBom = false;
                // The constructor fixes the depth at 30, passes the purchase expansion and purpose
                // from this entry, and turns co-product expansion off.
                BomForwardSearchBusiness forwardBusiness =
                        new BomForwardSearchBusiness("false", num, false, bomExpandObj, purExpand,
                                purpose, levelCount, true, expandCoByproduct, true);
                // A configuration code that is null or "0" means a plain manufacturing BOM
                // expansion along the resolved route.
                if (configcode == null || "0".equals(configcode.toString())) { // 按制造BOM展开
                    DataSet set = forwardBusiness.getDataSet(allDataFilter, globalDataFilter, showtype,
                            false, searchDate, replaceNoObj, null, verConfig, bomVerId, wbsId, true,
                            routeId);
                    // 返回给调用参数
                    retArray = MMCUtils.parseToJSONArray(set);
                    retArray = filterJumpLevelRows(retArray, showtype);
                    logger.info(
                            "----BomSearchServiceImpl.bomExpandByRoute. isExpandByMfgBom,globalDataFilter="
                                    + toStr(globalDataFilter) + ",allDataFilter=" + toStr(allDataFilter)
                                    + ",params:" + filterJson.toJSONString());
                } else { // 按配置代BOM展开
                    // An existing BOM matching the start filter is expanded like a manufacturing
                    // BOM along the route; otherwise the rows come from the feature-based
                    // configuration list.
                    if (QueryServiceHelper.exists("pdm_mftbom", globalDataFilter)) { // 存在满足条件的BOM，则按工令bom展开

                        // 构造dataset
                        logger.info(
                                "----BomSearchServiceImpl.bomExpandByRoute. isExpandByOrderBom,globalDataFilter="
                                        + toStr(globalDataFilter) + ",params:" + filterJson.toJSONString());
                        DataSet set = forwardBusiness.getDataSet(allDataFilter, globalDataFilter, showtype,
                                false, searchDate, replaceNoObj, null, verConfig, bomVerId, wbsId, true,
                                routeId);
                        retArray = MMCUtils.parseToJSONArray(set);
                        retArray = filterJumpLevelRows(retArray, showtype);
                    } else {
                        List<Long> list = new ArrayList<>(16);
                        list.add(configcode == null ? -1L : Long.parseLong(configcode.toString()));
                        JSONObject params = new JSONObject();
                        params.put("searchTime", searchDate);
                        params.put("isNeedProRoute", false);
                        params.put("model", model);
                        params.put("configCodeList", list);
                        params.put("bomId", bomId);
                        // The route id and isExpandByRouteBom tell the configuration service to
                        // expand along the route and its sub-routes.
                        params.put("routeId", routeId); // 设置路线id
                        params.put("isExpandByRouteBom", true); // 是否需要取路线的子路线进行展开
                        params.put("matId", matId == null ? -1 : Long.parseLong(matId.toString()));
                        params.put("bomVer", verObj == null ? 0 : Long.parseLong(verObj.toString()));
                        params.put("purchaseExpand", purExpand);
                        params.put("num", num);
                        params.put("wbs", wbsId);
                        params.put("org", org == null ? -1 : Long.parseLong(org.toString()));

                        // No forward-search parameter object is passed here, unlike in
                        // bomExpandForMulType.
                        JSONObject retObj = ProductConifgListBusiness.getInstance()
                                .getProdConfigListByFeature(params.toJSONString(), null);
                        RowMeta rowMeta = getRowMeta(forwardBusiness);
                        long configCodeId = configcode == null ? 0 : Long.parseLong(configcode.toString());
                        BOMReportFromProConfigBusiness business = new BOMReportFromProConfigBusiness("",
                                true);
                        // Converts the configuration JSON into the forward-search row layout, then
                        // adds a constant pconfigurecodeid column holding the code id as a long
                        // literal, for example "42L" for code 42.
                        DataSet set = business.parseToDataSetFromJson(rowMeta, retObj, configCodeId);
                        // 追加配置代码id字段
                        set = set.addField(configCodeId + "L", "pconfigurecodeid");
                        isConfigBom = true;
                        retArray = MMCUtils.parseToJSONArray(set);
                        logger.info(
                                "----BomSearchServiceImpl.bomExpandByRoute. isExpandByConfigBom,globalDataFilter="
                                        + toStr(globalDataFilter) + ",params:" + filterJson.toJSONString());
                    }
                }

                // 返回前处理数量
                if (!isConfigBom) {
                    // Only manufacturing and order BOM rows get entryunitqty computed;
                    // configuration rows are cached as returned.
                    initReturnDataForJson(retArray, num);
                }
                // 数据放置缓存
                setDataToCache(retArray, dataId, getRedisCacheTimeOut(filterJson));
                // Rows are cached before the success object is added, and the array is then
                // cleared for the next entry.
                retData.add(buildSuccessfulRetJson(dataId, retArray.size(), filterJson.toString()));
                retArray.clear();
            } catch (Exception e) {
                logger.error(e);
                String errorMsg = getExpandErrorMsg();
                retData.add(buildErrorRetJson(dataId, filterJson.toJSONString(), errorMsg,
                        PlatformUtils.getExceptionString(e)));
            }
        }
        return retData.toString();
    }

    /**
     * A null id or one whose string parses to 0 counts as no id; the string is parsed, so "0" and
     * 0L both match, and a non-numeric value throws NumberFormatException.
     */
    private boolean isNullLongId(Object id) {
        return id == null || Long.parseLong(id.toString()) == 0L;
    }

    /**
     * Case-insensitive, so "MODEL_POM" selects the POM paths too.
     */
    private boolean isFromModelPom(String model) {
        return "model_pom".equalsIgnoreCase(model);
    }

    /**
     * Allowed expandMethod values for reverseLookup; filled in the static block below and never
     * changed afterwards.
     */
    private static final Set<String> EXPAND_METHOD_SET = new HashSet<String>(16);
    static {
        EXPAND_METHOD_SET.add("A");
        EXPAND_METHOD_SET.add("B");
        EXPAND_METHOD_SET.add("C");
    }

    // 获取缓存超时时间(0为使用默认值10分钟[600],-1为永久保存,>0为设定的秒数)
    private int getRedisCacheTimeOut(JSONObject filterObj) {
        // 0 means the 600-second default, -1 means no expiry (handled in setDataToCache), and a
        // positive value is the lifetime in seconds; a missing key also gives 600.
        if (filterObj.containsKey("redistimeout")) {
            int time = filterObj.getIntValue("redistimeout");
            return time == 0 ? STAND_CACHE_TIME_OUT : time;
        }
        return STAND_CACHE_TIME_OUT;
    }

    /**
     * Joins the filters' text with a trailing space after each, writing only a space for null
     * filters; used only to build log lines.
     */
    private String toStr(QFilter[] allDataFilter) {
        StringBuilder msg = new StringBuilder();
        if (allDataFilter != null) {
            for (QFilter qf : allDataFilter) {
                if (qf != null) {
                    msg.append(qf.toString());
                }
                msg.append(" ");
            }
        }
        return msg.toString();
    }

    /**
     * 物料id查其所使用的所有bom
     *
     * @param matids 物料id
     * @return Map<Long,Set<Long>>
     */
    @Override
    public Map<Long, Set<Long>> getMaterialAllBom(Set<Long> matids) {
        // Every requested material starts with an empty set, so a material without BOMs still
        // appears with an empty set. Materials 10 and 20 with BOMs 1 and 2 on material 10 give
        // {10=[1, 2], 20=[]}; an empty input returns null instead of an empty map.
        if (!matids.isEmpty()) {
            Map<Long, Set<Long>> result = new HashMap<Long, Set<Long>>(matids.size());
            for (Long item : matids) {
                Set<Long> bomids = new HashSet<Long>(1);
                result.put(item, bomids);
            }
            QFilter matFilter = new QFilter("materialid", "in", matids);
            DynamicObjectCollection boms =
                    QueryServiceHelper.query("pdm_mftbom", "id,materialid", matFilter.toArray());
            for (DynamicObject item : boms) {
                long materialid = item.getLong("materialid");
                Set<Long> bomids = result.get(materialid);
                // Creates a set for a returned material id that is not already in the result map
                // instead of failing on a missing key.
                if (bomids == null) {
                    bomids = new HashSet<Long>(1);
                    result.put(materialid, bomids);
                }
                bomids.add(item.getLong("id"));
            }
            return result;
        }
        return null;
    }

    /**
     * Marks every entry for dead-loop checking and forces simple expansion "A", then runs the
     * normal multi-type expansion, which returns check results instead of cached rows.
     */
    @Override
    public String bomDeadLoopCheck(String filterStr) {
        JSONArray filterArray = JSON.parseArray(filterStr);
        if (filterArray.isEmpty()) {
            return "";
        }
        // The flags are set on the parsed copy and re-serialised, so the caller's input string is
        // not changed; existing showtype values are overwritten.
        for (int i = 0; i < filterArray.size(); i++) {
            JSONObject dataObj = filterArray.getJSONObject(i);
            dataObj.put(KEY_DEADLOOP_CHECK, true);
            dataObj.put("showtype", "A"); // 必须是简单展开
        }
        return bomExpandForMulType(filterArray.toJSONString());
    }

    /**
     * The key must be present and true; a missing key or a false value both mean no dead-loop
     * check.
     */
    private boolean isDeadLoopChk(JSONObject dataObj) {
        return dataObj.containsKey(KEY_DEADLOOP_CHECK) && dataObj.getBooleanValue(KEY_DEADLOOP_CHECK);
    }

    /**
     * Same delegation as bomDeadLoopCheck but sets the completeness flag, which also widens the
     * status and enable filters in bomExpandForMulType.
     */
    @Override
    public String bomCompletenessCheck(String filterStr) {
        JSONArray filterArray = JSON.parseArray(filterStr);
        if (filterArray.isEmpty()) {
            return "";
        }
        for (int i = 0; i < filterArray.size(); i++) {
            JSONObject dataObj = filterArray.getJSONObject(i);
            dataObj.put(KEY_COMPLETENESS_CHECK, true);
            dataObj.put("showtype", "A"); // 必须是简单展开
        }
        return bomExpandForMulType(filterArray.toJSONString());
    }

    /**
     * The key must be present and true; fastjson's getBooleanValue also turns "true" strings and a
     * numeric 1 into true.
     */
    private boolean isCompletenessChk(JSONObject dataObj) {
        return dataObj.containsKey(KEY_COMPLETENESS_CHECK) && dataObj.getBooleanValue(KEY_COMPLETENESS_CHECK);
    }
}
