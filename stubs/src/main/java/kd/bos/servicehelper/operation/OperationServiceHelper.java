// Stand-in for the Kingdee Cosmic platform: runs an operation (save, submit, audit, unaudit, delete) with the op plug-ins registered for it.
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.DataStore;

public class OperationServiceHelper {

    /** (实体, 操作) → 插件工厂，代替平台元数据中的操作插件配置 */
    private static final Map<String, List<Supplier<? extends AbstractOperationServicePlugIn>>> PLUGINS = new HashMap<>();

    /**
     * 平台（测试、示例）一方：给实体的操作登记插件，每次执行取一个新实例
     */
    public static synchronized void register(String entityNumber, String operationKey,
                                             Supplier<? extends AbstractOperationServicePlugIn> plugIn) {
        String key = key(entityNumber, operationKey);
        if (!PLUGINS.containsKey(key)) {
            PLUGINS.put(key, new ArrayList<Supplier<? extends AbstractOperationServicePlugIn>>());
        }
        PLUGINS.get(key).add(plugIn);
    }

    /**
     * 平台（测试）一方：撤销全部登记
     */
    public static synchronized void unregisterAll() {
        PLUGINS.clear();
    }

    /**
     * 按 id 从存储中取出数据再执行；不存在的 id 略过
     */
    public static OperationResult executeOperate(String operationKey, String entityNumber, Object[] pkIds, OperateOption option) {
        List<DynamicObject> records = new ArrayList<>();
        for (Object pk : pkIds) {
            DynamicObject record = DataStore.get(entityNumber, pk);
            if (record != null) {
                records.add(record);
            }
        }
        return executeOperate(operationKey, entityNumber, records.toArray(new DynamicObject[0]), option);
    }

    /**
     * 顺序：onPreparePropertys、onAddValidators、校验（有错误的数据不执行）、beginOperationTransaction、
     * 操作本身写存储、endOperationTransaction、afterExecuteOperationTransaction
     */
    public static OperationResult executeOperate(String operationKey, String entityNumber, DynamicObject[] dataEntities, OperateOption option) {
        List<AbstractOperationServicePlugIn> plugIns = new ArrayList<>();
        synchronized (OperationServiceHelper.class) {
            List<Supplier<? extends AbstractOperationServicePlugIn>> suppliers = PLUGINS.get(key(entityNumber, operationKey));
            if (suppliers != null) {
                for (Supplier<? extends AbstractOperationServicePlugIn> supplier : suppliers) {
                    plugIns.add(supplier.get());
                }
            }
        }
        PreparePropertysEventArgs prepareArgs = new PreparePropertysEventArgs();
        for (AbstractOperationServicePlugIn plugIn : plugIns) {
            plugIn.onPreparePropertys(prepareArgs);
        }
        AddValidatorsEventArgs validatorArgs = new AddValidatorsEventArgs();
        for (AbstractOperationServicePlugIn plugIn : plugIns) {
            plugIn.onAddValidators(validatorArgs);
        }

        OperationResult result = new OperationResult();
        ExtendedDataEntity[] extended = new ExtendedDataEntity[dataEntities.length];
        for (int i = 0; i < dataEntities.length; i++) {
            extended[i] = new ExtendedDataEntity(dataEntities[i]);
        }
        for (AbstractValidator validator : validatorArgs.getValidators()) {
            validator.run(extended, result);
        }
        List<DynamicObject> passed = new ArrayList<>();
        for (DynamicObject dataEntity : dataEntities) {
            if (!result.hasError(dataEntity)) {
                passed.add(dataEntity);
            }
        }
        if (passed.isEmpty()) {
            return result;
        }
        DynamicObject[] valid = passed.toArray(new DynamicObject[0]);

        // Nothing here runs inside a database transaction, so if a plug-in throws after write, the
        // store keeps the change. The platform instead rolls back what was written between
        // beginOperationTransaction and endOperationTransaction.
        for (AbstractOperationServicePlugIn plugIn : plugIns) {
            plugIn.beginOperationTransaction(new BeginOperationTransactionArgs());
        }
        write(operationKey, entityNumber, valid);
        for (DynamicObject dataEntity : valid) {
            result.getSuccessPkIds().add(dataEntity.getPkValue());
        }
        EndOperationTransactionArgs endArgs = new EndOperationTransactionArgs(operationKey, valid);
        for (AbstractOperationServicePlugIn plugIn : plugIns) {
            plugIn.endOperationTransaction(endArgs);
        }
        for (AbstractOperationServicePlugIn plugIn : plugIns) {
            plugIn.afterExecuteOperationTransaction(new AfterOperationArgs());
        }
        return result;
    }

    /**
     * 操作本身：save 保存；submit/audit/unaudit 把单据状态（没有 billstatus 的基础资料为 status）置 B/C/A 后保存；
     * delete 删除；其余操作不写存储
     */
    private static void write(String operationKey, String entityNumber, DynamicObject[] dataEntities) {
        String status = null;
        if ("submit".equals(operationKey)) {
            status = "B";
        } else if ("audit".equals(operationKey)) {
            status = "C";
        } else if ("unaudit".equals(operationKey)) {
            status = "A";
        } else if ("delete".equals(operationKey)) {
            for (DynamicObject dataEntity : dataEntities) {
                DataStore.delete(entityNumber, dataEntity.getPkValue());
            }
            return;
        } else if (!"save".equals(operationKey)) {
            return;
        }
        for (DynamicObject dataEntity : dataEntities) {
            if (status != null) {
                dataEntity.set(dataEntity.containsProperty("billstatus") ? "billstatus" : "status", status);
            }
            DataStore.save(dataEntity);
        }
    }

    private static String key(String entityNumber, String operationKey) {
        return entityNumber.toLowerCase() + "#" + operationKey;
    }
}
