/*
 * Service interface for the configurator's form parameters and for rolling back configurations of
 * bills; SimulaMatchServiceImpl implements it.
 */
package kd.mmc.pdm.mservice;

import java.util.Map;
import java.util.Set;

public interface ISimulaMatchService {
    Object getFormShowParameter(Map<String, Object> paras);

    void backProductConfigure(Set<Long> billids);
}
