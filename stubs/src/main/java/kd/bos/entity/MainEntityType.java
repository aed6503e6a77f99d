// Stand-in for the Kingdee Cosmic platform: the type of a bill or basedata, read off a record: its header fields and its entries.
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class MainEntityType extends EntityType {

    private final Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();
    private final Map<String, EntityType> entities = new LinkedHashMap<>();

    public MainEntityType(String name) {
        super(name);
    }

    public MainEntityType(DynamicObject dataEntity) {
        super(dataEntity.getDynamicObjectType().getName());
        for (final String name : dataEntity.getPropertyNames()) {
            if (dataEntity.get(name) instanceof DynamicObjectCollection) {
                entities.put(name, new EntityType(name));
            } else {
                fields.put(name, () -> name);
            }
        }
    }

    /**
     * 表头字段
     */
    public Map<String, IDataEntityProperty> getFields() {
        return fields;
    }

    /**
     * 分录
     */
    public Map<String, EntityType> getAllEntities() {
        return entities;
    }
}
