// Stand-in for the Kingdee Cosmic platform: the type of a DynamicObject, named by its entity (form) id.
package kd.bos.dataentity.entity;

public class DynamicObjectType {

    private final String name;

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
