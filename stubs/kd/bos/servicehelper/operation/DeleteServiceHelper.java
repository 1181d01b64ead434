/* Stand-in for the ERP platform's delete service: removes the matching records from the in-memory store. */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.EntityStore;

public class DeleteServiceHelper {

    /**
     * Deletes the records of entity passing the filters; answers how many.
     */
    public static int delete(String entityName, QFilter[] filters) {
        DynamicObject[] found = BusinessDataServiceHelper.load(entityName, "id", filters);
        for (DynamicObject obj : found) {
            EntityStore.delete(entityName, obj.getPkValue());
        }
        return found.length;
    }
}
