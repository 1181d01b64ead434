/*
 * Turns the BOM rows the product configurator answers for a configured code into a DataSet laid
 * out like the forward BOM search rows.
 */
package kd.mmc.pdm.business.mftbom.bomsearch;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.RowMeta;

public class BOMReportFromProConfigBusiness {

    /**
     * The callers' form id and route flag do not change how the rows are read.
     */
    public BOMReportFromProConfigBusiness(String formId) {
    }

    public BOMReportFromProConfigBusiness(String formId, boolean isExpandByRoute) {
    }

    /**
     * One row per JSON row under data.&lt;configCodeId&gt; of the configurator answer, each column of
     * rowMeta filled from the JSON key of the same name regardless of case (null when absent).
     */
    public DataSet parseToDataSetFromJson(RowMeta rowMeta, JSONObject retObj, long configCodeId) {
        List<Object[]> rows = new ArrayList<>();
        JSONObject data = retObj == null ? null : retObj.getJSONObject("data");
        JSONArray jsonRows = data == null ? null : data.getJSONArray(String.valueOf(configCodeId));
        String[] names = rowMeta.getFieldNames();
        for (int r = 0; jsonRows != null && r < jsonRows.size(); r++) {
            Map<String, Object> byName = new HashMap<>();
            jsonRows.getJSONObject(r).forEach((key, value) -> byName.put(key.toLowerCase(), value));
            Object[] values = new Object[names.length];
            for (int i = 0; i < names.length; i++) {
                values[i] = byName.get(names[i].toLowerCase());
            }
            rows.add(values);
        }
        return new DataSet(rowMeta, rows);
    }
}
