/*
 * Service interface for forward and where-used BOM searches and BOM checks; BomSearchServiceImpl
 * implements it.
 */
package kd.mmc.pdm.mservice;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

public interface IBomSearchService {
    /**
     * The only search taking a map of Serializable values and returning a map; the other searches
     * exchange strings.
     */
    Map<String, Object> reverseLookup(Map<String, Serializable> request);

    /**
     * This one and the other first-level and sum-level searches take no arguments.
     */
    String firsrLevelForwardSearch();

    String allLevelForwardSearch(String filterStr);

    String bomExpandForMulType(String filterStr);

    String sumLevelForwardSearch();

    String firstLevelBackForwardSearch();

    String allLevelBackForwardSearch(String filterStr);

    String sumLevelBackForwardSearch();

    String bomExpandByRoute(String filterStr);

    /**
     * Answers one set of BOM ids per material id in matids.
     */
    Map<Long, Set<Long>> getMaterialAllBom(Set<Long> matids);

    String bomDeadLoopCheck(String filterStr);

    String bomCompletenessCheck(String filterStr);
}
