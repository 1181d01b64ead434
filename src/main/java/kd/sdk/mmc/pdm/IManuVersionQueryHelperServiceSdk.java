/*
 * SDK interface for manufacture version look-ups.
 */
package kd.sdk.mmc.pdm;

import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 * ManuVersionQueryHelperServiceImpl offers these three signatures, each passing straight to a
 * BusinessDataServiceHelper cache load of pdm_manuversion.
 */
public interface IManuVersionQueryHelperServiceSdk {
    Map<Object, DynamicObject> queryManuVersionCacheBySet(Set<Object> idSet);

    DynamicObject queryManuVersionCacheById(Object id);

    DynamicObject queryManuVersionCacheByQFilter(QFilter[] filters);
}
