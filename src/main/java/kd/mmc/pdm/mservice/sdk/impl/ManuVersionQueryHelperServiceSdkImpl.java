/*
 * Implements the manufacture version query SDK by forwarding each lookup, whether by id set,
 * single id or filter array, to one ManuVersionQueryHelperServiceImpl and returning its result
 * unchanged.
 */
package kd.mmc.pdm.mservice.sdk.impl;

import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.mmc.pdm.mservice.ManuVersionQueryHelperServiceImpl;
import kd.sdk.mmc.pdm.IManuVersionQueryHelperServiceSdk;

public class ManuVersionQueryHelperServiceSdkImpl implements IManuVersionQueryHelperServiceSdk {

    /**
     * Built once with the wrapper. No argument checks or conversions happen before calls reach it.
     */
    private final ManuVersionQueryHelperServiceImpl manuVersionQueryHelperService = new ManuVersionQueryHelperServiceImpl();

    @Override
    public Map<Object, DynamicObject> queryManuVersionCacheBySet(Set<Object> idSet) {
        return manuVersionQueryHelperService.queryManuVersionCacheBySet(idSet);
    }

    @Override
    public DynamicObject queryManuVersionCacheById(Object id) {
        return manuVersionQueryHelperService.queryManuVersionCacheById(id);
    }

    @Override
    public DynamicObject queryManuVersionCacheByQFilter(QFilter[] filters) {
        return manuVersionQueryHelperService.queryManuVersionCacheByQFilter(filters);
    }
}
