// Stand-in for the Kingdee Cosmic platform: a data entity handed to validators and BOTP plug-ins.
package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObject;

public class ExtendedDataEntity {

    private final DynamicObject dataEntity;

    public ExtendedDataEntity(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    /**
     * 给数据包的字段赋值
     */
    public void setValue(String name, Object value) {
        dataEntity.set(name, value);
    }
}
