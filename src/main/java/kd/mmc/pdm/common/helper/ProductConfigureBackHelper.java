/*
 * Rolls back product configurations made for bills: the configured codes the configurator recorded
 * for a bill (srcbillid) are deleted.
 */
package kd.mmc.pdm.common.helper;

import java.util.Set;

import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;

public class ProductConfigureBackHelper {

    public static void backProductConfigure(Set<Long> billids) {
        DeleteServiceHelper.delete("mpdm_configuredcode", new QFilter[] {new QFilter("srcbillid", QCP.in, billids)});
    }
}
