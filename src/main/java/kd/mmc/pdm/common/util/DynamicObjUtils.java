/*
 * Look-ups within collections of data objects.
 */
package kd.mmc.pdm.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class DynamicObjUtils {

    /**
     * The entry whose primary key equals id, or null when there is none.
     */
    public static DynamicObject getObjByID(DynamicObjectCollection objs, Long id) {
        for (DynamicObject obj : objs) {
            if (id.equals(ConvertUtils.toLong(obj.getPkValue()))) {
                return obj;
            }
        }
        return null;
    }
}
