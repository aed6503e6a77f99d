// Stand-in for the Kingdee Cosmic platform: a basedata field; opening its F7 fires the BeforeF7SelectListeners.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;

public class BasedataEdit extends Control {

    private final String baseEntityId;
    private final List<BeforeF7SelectListener> f7Listeners = new ArrayList<>();

    /**
     * @param baseEntityId 所引用基础资料的实体标识（F7 列表所列的实体）
     */
    public BasedataEdit(String key, String baseEntityId) {
        super(key);
        this.baseEntityId = baseEntityId;
    }

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        f7Listeners.add(listener);
    }

    /**
     * 宿主用：用户点开 F7，返回监听处理过的列表参数
     */
    public ListShowParameter openF7() {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId(baseEntityId);
        BeforeF7SelectEvent evt = new BeforeF7SelectEvent(this, parameter);
        for (BeforeF7SelectListener listener : new ArrayList<>(f7Listeners)) {
            listener.beforeF7Select(evt);
        }
        return parameter;
    }
}
