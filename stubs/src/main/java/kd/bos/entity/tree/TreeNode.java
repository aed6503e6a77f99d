// Stand-in for the Kingdee Cosmic platform: a node of a tree.
package kd.bos.entity.tree;

public class TreeNode {

    private String id;
    private String parentid;
    private String text;
    private Object data;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getParentid() {
        return parentid;
    }

    public void setParentid(String parentid) {
        this.parentid = parentid;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
