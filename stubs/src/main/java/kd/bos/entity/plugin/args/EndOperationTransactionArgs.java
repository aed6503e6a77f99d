// Stand-in for the Kingdee Cosmic platform: the event args at the end of an operation's transaction, after the write.
package kd.bos.entity.plugin.args;

import kd.bos.dataentity.entity.DynamicObject;

public class EndOperationTransactionArgs {

    private final String operationKey;
    private final DynamicObject[] dataEntities;

    public EndOperationTransactionArgs(String operationKey, DynamicObject[] dataEntities) {
        this.operationKey = operationKey;
        this.dataEntities = dataEntities;
    }

    public String getOperationKey() {
        return operationKey;
    }

    /**
     * 通过校验、已写入的数据包
     */
    public DynamicObject[] getDataEntities() {
        return dataEntities;
    }
}
