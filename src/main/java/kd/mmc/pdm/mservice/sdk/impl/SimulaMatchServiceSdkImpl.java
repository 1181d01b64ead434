/*
 * Implements the simulation match SDK by passing the form parameter map and the bill id set to one
 * SimulaMatchServiceImpl and returning its result, where there is one, unchanged.
 */
package kd.mmc.pdm.mservice.sdk.impl;

import java.util.Map;
import java.util.Set;

import kd.mmc.pdm.mservice.SimulaMatchServiceImpl;
import kd.sdk.mmc.pdm.ISimulaMatchServiceSdk;

public class SimulaMatchServiceSdkImpl implements ISimulaMatchServiceSdk {

    private final SimulaMatchServiceImpl simulaMatchService = new SimulaMatchServiceImpl();

    @Override
    public Object getFormShowParameter(Map<String, Object> para) {
        return simulaMatchService.getFormShowParameter(para);
    }

    @Override
    public void backProductConfigure(Set<Long> billids) {
        simulaMatchService.backProductConfigure(billids);
    }
}
