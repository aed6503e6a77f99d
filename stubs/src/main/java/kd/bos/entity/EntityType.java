// Stand-in for the Kingdee Cosmic platform: the type of an entity or of one of its entries.
package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObjectType;

public class EntityType extends DynamicObjectType {

    public EntityType(String name) {
        super(name);
    }
}
