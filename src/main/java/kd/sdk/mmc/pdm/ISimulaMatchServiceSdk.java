/*
 * SDK interface for the product configurator's form parameters and for rolling back
 * configurations of bills.
 */
package kd.sdk.mmc.pdm;

import java.util.Map;
import java.util.Set;

public interface ISimulaMatchServiceSdk {
    Object getFormShowParameter(Map<String, Object> para);

    void backProductConfigure(Set<Long> billids);
}
