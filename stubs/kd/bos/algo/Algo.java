/* Stand-in for the ERP platform's data set engine entry: contexts and the data sets cached by id. */
package kd.bos.algo;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class Algo {

    private static final Map<String, CachedDataSet> CACHE = new ConcurrentHashMap<>();

    public static AlgoContext newContext() {
        return new AlgoContext();
    }

    public static CachedDataSet getCacheDataSet(String cacheId) {
        return CACHE.get(cacheId);
    }

    static CachedDataSet cache(RowMeta rowMeta, List<Object[]> rows) {
        CachedDataSet cached = new CachedDataSet(UUID.randomUUID().toString(), rowMeta, rows);
        CACHE.put(cached.getCacheId(), cached);
        return cached;
    }
}
