// Stand-in for the Kingdee Cosmic platform: a control of a form's layout, known by its key.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.ClickListener;

public class Control {

    private final String key;
    private final List<ClickListener> clickListeners = new ArrayList<>();

    public Control(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public void addClickListener(ClickListener listener) {
        clickListeners.add(listener);
    }

    /**
     * 宿主用：点击时要通知的监听
     */
    public List<ClickListener> getClickListeners() {
        return new ArrayList<>(clickListeners);
    }
}
