package shkd;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;

/**
 * 测试数据：按「字段, 值」成对给出，存入平台替身的存储
 */
public final class TestData {

    private TestData() {
    }

    /**
     * 新建记录（不存）
     */
    public static DynamicObject record(String entity, Object... fieldValues) {
        DynamicObject obj = new DynamicObject(entity);
        for (int i = 0; i < fieldValues.length; i += 2) {
            obj.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        return obj;
    }

    /**
     * 新建并存入记录，返回带 id 的记录
     */
    public static DynamicObject stored(String entity, Object... fieldValues) {
        return DataStore.save(record(entity, fieldValues));
    }

    /**
     * 给分录加一行
     */
    public static DynamicObject row(DynamicObject parent, String entry, Object... fieldValues) {
        DynamicObject row = parent.getDynamicObjectCollection(entry).addNew();
        for (int i = 0; i < fieldValues.length; i += 2) {
            row.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        return row;
    }
}
