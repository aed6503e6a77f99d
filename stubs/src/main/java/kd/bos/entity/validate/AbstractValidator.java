// Stand-in for the Kingdee Cosmic platform: the base of operation validators; messages go to the operation's result.
package kd.bos.entity.validate;

import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperationResult;

public abstract class AbstractValidator {

    private ExtendedDataEntity[] dataEntities = new ExtendedDataEntity[0];
    private OperationResult result;

    public ExtendedDataEntity[] getDataEntities() {
        return dataEntities;
    }

    public abstract void validate();

    /**
     * 错误：该数据不再执行本操作
     */
    public void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
        result.addErrorMessage(dataEntity.getDataEntity(), message);
    }

    /**
     * 警告：只提示，操作继续
     */
    public void addWarningMessage(ExtendedDataEntity dataEntity, String message) {
        result.addWarningMessage(message);
    }

    /**
     * 平台一方：对这些数据执行校验，消息记入 result
     */
    public void run(ExtendedDataEntity[] dataEntities, OperationResult result) {
        this.dataEntities = dataEntities;
        this.result = result;
        validate();
    }
}
