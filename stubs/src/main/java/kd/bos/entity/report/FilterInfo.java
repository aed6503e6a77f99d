// Stand-in for the Kingdee Cosmic platform: the report's filter values, read off the report form's model.
package kd.bos.entity.report;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;

public class FilterInfo {

    private final DynamicObject values;

    /**
     * 取表单模型的值；多选基础资料取为其基础资料记录的集合
     */
    public FilterInfo(DynamicObject formData) {
        values = new DynamicObject(formData.getDynamicObjectType().getName());
        for (String name : formData.getPropertyNames()) {
            Object v = formData.get(name);
            if (v instanceof MulBasedataDynamicObjectCollection) {
                DynamicObjectCollection records = new DynamicObjectCollection(name);
                for (DynamicObject row : (MulBasedataDynamicObjectCollection) v) {
                    DynamicObject record = row.getDynamicObject("fbasedataid");
                    if (record != null) {
                        records.add(record);
                    }
                }
                v = records;
            }
            values.set(name, v);
        }
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) values.get(name);
    }

    public Date getDate(String name) {
        return values.getDate(name);
    }

    public String getString(String name) {
        return values.getString(name);
    }

    public boolean getBoolean(String name) {
        return values.getBoolean(name);
    }
}
