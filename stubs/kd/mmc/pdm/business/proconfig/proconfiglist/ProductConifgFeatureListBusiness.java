/* Stand-in for the product configurator's feature list business: feature values of configured codes in the store (see ProductConifgListBusiness). */
package kd.mmc.pdm.business.proconfig.proconfiglist;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;

public class ProductConifgFeatureListBusiness {
    private static final ProductConifgFeatureListBusiness INSTANCE = new ProductConifgFeatureListBusiness();

    public static ProductConifgFeatureListBusiness getInstance() {
        return INSTANCE;
    }

    /**
     * Code id (text) -> {feature: value}, only the price-related features when isPricerelation.
     */
    public Map<String, Object> getJsonProdConfigFeatureList(boolean isPricerelation, List<Long> configCodeList) {
        Map<String, Object> result = new LinkedHashMap<>();
        for (DynamicObject code : ProductConifgListBusiness.codes(new QFilter("id", QCP.in, configCodeList))) {
            result.put(code.getString("id"), ProductConifgListBusiness.features(code, isPricerelation));
        }
        return result;
    }
}
