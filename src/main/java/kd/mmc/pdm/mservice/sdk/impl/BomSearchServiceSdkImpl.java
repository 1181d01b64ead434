/*
 * Implements the BOM search SDK by forwarding each search to one BomSearchServiceImpl held in a
 * field and returning its string or map result unchanged. Methods that take filterStr pass it on
 * as given. The searches without parameters take no input here, so whatever they search on is
 * decided inside the service.
 */
package kd.mmc.pdm.mservice.sdk.impl;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

import kd.mmc.pdm.mservice.BomSearchServiceImpl;
import kd.sdk.mmc.pdm.IBomSearchServiceSdk;

public class BomSearchServiceSdkImpl implements IBomSearchServiceSdk {

    /**
     * One service object per wrapper, created when the wrapper is built.
     */
    private final BomSearchServiceImpl bomSearchService = new BomSearchServiceImpl();

    @Override
    public String firsrLevelForwardSearch() {
        return bomSearchService.firsrLevelForwardSearch();
    }

    @Override
    public String allLevelForwardSearch(String filterStr) {
        return bomSearchService.allLevelForwardSearch(filterStr);
    }

    @Override
    public String sumLevelForwardSearch() {
        return bomSearchService.sumLevelForwardSearch();
    }

    @Override
    public String firstLevelBackForwardSearch() {
        return bomSearchService.firstLevelBackForwardSearch();
    }

    @Override
    public String allLevelBackForwardSearch(String filterStr) {
        return bomSearchService.allLevelBackForwardSearch(filterStr);
    }

    @Override
    public String sumLevelBackForwardSearch() {
        return bomSearchService.sumLevelBackForwardSearch();
    }

    @Override
    public String bomExpandForMulType(String filterStr) {
        return bomSearchService.bomExpandForMulType(filterStr);
    }

    @Override
    public String bomExpandByRoute(String filterStr) {
        return bomSearchService.bomExpandByRoute(filterStr);
    }

    @Override
    public Map<Long, Set<Long>> getMaterialAllBom(Set<Long> matids) {
        // matids is passed on untouched, so the service alone decides the keys and sets in the
        // returned map.
        return bomSearchService.getMaterialAllBom(matids);
    }

    @Override
    public Map<String, Object> reverseLookup(Map<String, Serializable> request) {
        return bomSearchService.reverseLookup(request);
    }
}
