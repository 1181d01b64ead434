/*
 * Wires the product data SDK when the application starts. start assigns a new implementation
 * object to each static slot in PdmInitializer, so code that reads those slots reaches the
 * wrappers in sdk.impl, which pass calls on to the mservice implementations. stop does nothing, so
 * the slots keep the objects set by start.
 */
package kd.mmc.pdm.mservice.appstart;

import kd.bos.framework.lifecycle.Service;
import kd.bos.framework.lifecycle.appstart.AppStarter;
import kd.mmc.pdm.mservice.CreateECNChangeBillServiceSdkImpl;
import kd.mmc.pdm.mservice.sdk.impl.BomQueryHelperServiceSdkImpl;
import kd.mmc.pdm.mservice.sdk.impl.BomReportFilterServiceSdkImpl;
import kd.mmc.pdm.mservice.sdk.impl.BomSearchServiceSdkImpl;
import kd.mmc.pdm.mservice.sdk.impl.ManuVersionQueryHelperServiceSdkImpl;
import kd.mmc.pdm.mservice.sdk.impl.ProConifgListQueryHelperServiceSdkImpl;
import kd.mmc.pdm.mservice.sdk.impl.ProcessRouteQueryHelperServiceSdkImpl;
import kd.mmc.pdm.mservice.sdk.impl.RouteMaterialQueryHelperServiceSdkImpl;
import kd.mmc.pdm.mservice.sdk.impl.SimulaMatchServiceSdkImpl;
import kd.mmc.pdm.mservice.sdk.impl.UpdateBomReplacePlanServiceSdkImpl;
import kd.sdk.mmc.pdm.PdmInitializer;

public class PdmAppStarter implements AppStarter, Service {
    @Override
    public String getName() {
        return "";
    }

    @Override
    public void start() {
        // Each call to start replaces every slot with a new instance, so the objects from an
        // earlier start, and any state they hold, are no longer reachable through PdmInitializer.
        // Code that reads a slot before start has run sees whatever the slot held beforehand.
        PdmInitializer.iSimulaMatchServiceSdk = new SimulaMatchServiceSdkImpl();
        PdmInitializer.iBomSearchServiceSdk = new BomSearchServiceSdkImpl();
        PdmInitializer.iBomQueryHelperServiceSdk = new BomQueryHelperServiceSdkImpl();
        PdmInitializer.iManuVersionQueryHelperServiceSdk = new ManuVersionQueryHelperServiceSdkImpl();
        PdmInitializer.iProcessRouteQueryHelperServiceSdk = new ProcessRouteQueryHelperServiceSdkImpl();

        PdmInitializer.iRouteMaterialQueryHelperServiceSdk = new RouteMaterialQueryHelperServiceSdkImpl();
        PdmInitializer.proConifgListQueryHelperServiceSdk = new ProConifgListQueryHelperServiceSdkImpl();
        // The slots are independent of one another, so the order of these assignments does not
        // matter.
        PdmInitializer.iCreateECNChangeBillSdk = new CreateECNChangeBillServiceSdkImpl();
        PdmInitializer.iUpdateBomReplacePlanSdk= new UpdateBomReplacePlanServiceSdkImpl();
        PdmInitializer.iBomReportFilterServiceSdk= new BomReportFilterServiceSdkImpl();
    }

    @Override
    public void stop() {

    }

    @Override
    public boolean isStarted() {
        return false;
    }
}
