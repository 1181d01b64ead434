/*
 * The product data SDK slots. PdmAppStarter.start assigns each slot its wrapper, and other
 * applications call the product data services through these fields.
 */
package kd.sdk.mmc.pdm;

public class PdmInitializer {
    public static ISimulaMatchServiceSdk iSimulaMatchServiceSdk;
    public static IBomSearchServiceSdk iBomSearchServiceSdk;
    public static IBomQueryHelperServiceSdk iBomQueryHelperServiceSdk;
    public static IManuVersionQueryHelperServiceSdk iManuVersionQueryHelperServiceSdk;
    public static IProcessRouteQueryHelperServiceSdk iProcessRouteQueryHelperServiceSdk;
    public static IRouteMaterialQueryHelperServiceSdk iRouteMaterialQueryHelperServiceSdk;
    public static ProConifgListQueryHelperServiceSdk proConifgListQueryHelperServiceSdk;
    public static ICreateECNChangeBillSdk iCreateECNChangeBillSdk;
    public static IUpdateBomReplacePlanSdk iUpdateBomReplacePlanSdk;
    public static IBomReportFilterServiceSdk iBomReportFilterServiceSdk;
}
