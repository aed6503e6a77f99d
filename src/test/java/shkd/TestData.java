/*
 * Builds records from alternating field-name and value arguments, optionally saves them through
 * DataStore, and adds rows to a parent's named entry collection. It also registers an operation
 * plugin whose validator rejects records with a given number. The test classes use record or
 * stored to set up bills and base data, row to fill entries, and reject to make one operation fail
 * for one record.
 */
package shkd;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.DataStore;
import kd.bos.servicehelper.operation.OperationServiceHelper;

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
        // Arguments are read in pairs, with the even index cast to String as the field name and
        // the next one as its value. An odd count throws ArrayIndexOutOfBoundsException at
        // fieldValues[i + 1].
        for (int i = 0; i < fieldValues.length; i += 2) {
            obj.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        return obj;
    }

    /**
     * 新建并存入记录，返回带 id 的记录
     */
    public static DynamicObject stored(String entity, Object... fieldValues) {
        // Callers take the key from the returned object through getPkValue.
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

    /**
     * 登记操作插件：该操作对编码为 number 的数据报错
     */
    public static void reject(String entity, String op, String number) {
        // Each plugin the factory creates adds one validator. For every data entity whose number
        // field equals number, the validator adds the error number + "不可" + op. Because equals is
        // called on number, number must not be null.
        OperationServiceHelper.register(entity, op, () -> new AbstractOperationServicePlugIn() {
            @Override
            public void onAddValidators(AddValidatorsEventArgs e) {
                e.addValidator(new AbstractValidator() {
                    @Override
                    public void validate() {
                        for (ExtendedDataEntity d : getDataEntities()) {
                            if (number.equals(d.getDataEntity().getString("number"))) {
                                addErrorMessage(d, number + "不可" + op);
                            }
                        }
                    }
                });
            }
        });
    }
}
