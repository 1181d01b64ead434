/*
 * SDK interface for forward and where-used BOM searches.
 */
package kd.sdk.mmc.pdm;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

/**
 * The search methods answer JSON text. In the tests, bomExpandForMulType takes a JSON array of
 * requests and answers one object per request, or an empty string for an empty array.
 */
public interface IBomSearchServiceSdk {
    String firsrLevelForwardSearch();

    String allLevelForwardSearch(String filterStr);

    String sumLevelForwardSearch();

    String firstLevelBackForwardSearch();

    String allLevelBackForwardSearch(String filterStr);

    String sumLevelBackForwardSearch();

    String bomExpandForMulType(String filterStr);

    String bomExpandByRoute(String filterStr);

    Map<Long, Set<Long>> getMaterialAllBom(Set<Long> matids);

    /**
     * The tests read status, message and data from the answer, with rowCount and cacheId inside
     * data.
     */
    Map<String, Object> reverseLookup(Map<String, Serializable> request);
}
