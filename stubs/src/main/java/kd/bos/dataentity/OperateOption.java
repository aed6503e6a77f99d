// Stand-in for the Kingdee Cosmic platform: the options of an operation (the callers pass none).
package kd.bos.dataentity;

public class OperateOption {

    private OperateOption() {
    }

    public static OperateOption create() {
        return new OperateOption();
    }
}
