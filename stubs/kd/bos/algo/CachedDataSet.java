/* Stand-in for the ERP platform's cached data set: rows kept in memory under a cache id. */
package kd.bos.algo;

import java.util.ArrayList;
import java.util.List;

public class CachedDataSet {

    private final String cacheId;
    private final RowMeta rowMeta;
    private final List<Object[]> rows;

    CachedDataSet(String cacheId, RowMeta rowMeta, List<Object[]> rows) {
        this.cacheId = cacheId;
        this.rowMeta = rowMeta;
        this.rows = rows;
    }

    public String getCacheId() {
        return cacheId;
    }

    public int getRowCount() {
        return rows.size();
    }

    public DataSet toDataSet(int start, int limit) {
        return new DataSet(rowMeta, new ArrayList<>(rows.subList(Math.min(start, rows.size()), Math.min(start + limit, rows.size()))));
    }
}
