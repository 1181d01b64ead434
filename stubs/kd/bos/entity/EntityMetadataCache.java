/* Stand-in for the ERP platform's metadata cache: a type naming the entity; the in-memory store keeps all fields. */
package kd.bos.entity;

import java.util.Set;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class EntityMetadataCache {

    public static DynamicObjectType getSubDataEntityType(String entityName, Set<String> fields) {
        return new MainEntityType(entityName);
    }
}
