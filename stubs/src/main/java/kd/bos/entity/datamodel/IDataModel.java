// Stand-in for the Kingdee Cosmic platform: the data model of a form, over its data entity.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;

public interface IDataModel {

    Object getValue(String name);

    Object getValue(String name, int rowIndex);

    void setValue(String name, Object value);

    void setValue(String name, Object value, int rowIndex);

    DynamicObjectCollection getEntryEntity(String entryName);

    DynamicObject getDataEntity();

    MainEntityType getDataEntityType();

    int getEntryCurrentRowIndex(String entryName);

    /**
     * 宿主用：用户把焦点移到分录某行
     */
    void setEntryCurrentRowIndex(String entryName, int rowIndex);

    /**
     * 宿主用：用户新增分录行，触发 afterAddRow；返回新行下标
     */
    int createNewEntryRow(String entryName);
}
