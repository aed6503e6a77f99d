// Stand-in for the Kingdee Cosmic platform: the result of an operation, with the validators' errors and warnings as text.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;

public class OperationResult {

    private final List<String> messages = new ArrayList<>();
    private final Set<DynamicObject> errorEntities = Collections.newSetFromMap(new IdentityHashMap<DynamicObject, Boolean>());
    private final List<Object> successPkIds = new ArrayList<>();

    /**
     * 没有任何数据校验出错时为 true（警告不算）
     */
    public boolean isSuccess() {
        return errorEntities.isEmpty();
    }

    /**
     * 执行了操作的数据的 id
     */
    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    /**
     * 错误与警告的文本，每条一行
     */
    public String getMessage() {
        return String.join("\n", messages);
    }

    /**
     * 错误与警告的文本，按产生顺序
     */
    public List<String> getMessages() {
        return messages;
    }

    public void addErrorMessage(DynamicObject dataEntity, String message) {
        errorEntities.add(dataEntity);
        messages.add(message);
    }

    public void addWarningMessage(String message) {
        messages.add(message);
    }

    public boolean hasError(DynamicObject dataEntity) {
        return errorEntities.contains(dataEntity);
    }
}
