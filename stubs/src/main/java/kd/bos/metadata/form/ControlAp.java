// Stand-in for the Kingdee Cosmic platform: one control's design metadata.
package kd.bos.metadata.form;

public class ControlAp<T> {

    private String key;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
