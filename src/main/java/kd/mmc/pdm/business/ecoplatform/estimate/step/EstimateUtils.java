/*
 * Shared by the steps of an engineering change estimate run: the cache entry that hands a run log
 * the ECO BOM entry ids it estimates (a JSON array), and the time limit in seconds of such an entry
 * and of a wait for a run.
 */
package kd.mmc.pdm.business.ecoplatform.estimate.step;

import kd.bos.cache.CacheFactory;

public class EstimateUtils {
    /**
     * The distributed cache region that holds the entry ids of the runs.
     */
    public static final String CACHE_REGION = "mmc-pdm-ecoestimate";

    public static String genRedisEcoBomEntryIdKey(Long runLogId) {
        return "ecoestimate_ecobomentryids_" + runLogId;
    }

    public static void putCache(String key, String value) {
        CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(CACHE_REGION).put(key, value, (int) getRedisTimeLong());
    }

    public static long getRedisTimeLong() {
        return 600L;
    }
}
