// Stand-in for the Kingdee Cosmic platform: a form's design metadata (its key and its control items).
package kd.bos.metadata.form;

import java.util.ArrayList;
import java.util.List;

public class FormMetadata {

    private final String key;
    private final List<ControlAp<?>> items = new ArrayList<>();

    public FormMetadata(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    /**
     * 控件元数据，可增删
     */
    public List<ControlAp<?>> getItems() {
        return items;
    }
}
