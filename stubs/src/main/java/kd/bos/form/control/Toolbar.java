// Stand-in for the Kingdee Cosmic platform: a toolbar and the keys of its items.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.form.control.events.ItemClickListener;

public class Toolbar extends Control {

    private final List<String> itemKeys;
    private final List<ItemClickListener> itemClickListeners = new ArrayList<>();

    /**
     * @param itemKeys 工具栏上的按钮（如表单布局所定）
     */
    public Toolbar(String key, String... itemKeys) {
        super(key);
        this.itemKeys = Arrays.asList(itemKeys);
    }

    public void addItemClickListener(ItemClickListener listener) {
        itemClickListeners.add(listener);
    }

    /**
     * 宿主用
     */
    public List<String> getItemKeys() {
        return itemKeys;
    }

    /**
     * 宿主用
     */
    public List<ItemClickListener> getItemClickListeners() {
        return new ArrayList<>(itemClickListeners);
    }
}
