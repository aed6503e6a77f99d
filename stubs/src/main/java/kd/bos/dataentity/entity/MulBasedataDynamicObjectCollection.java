// Stand-in for the Kingdee Cosmic platform: a multi-basedata field; each row holds its record in fbasedataid.
package kd.bos.dataentity.entity;

public class MulBasedataDynamicObjectCollection extends DynamicObjectCollection {

    private final String baseEntity;

    /**
     * @param baseEntity 所引用基础资料的实体标识
     */
    public MulBasedataDynamicObjectCollection(String baseEntity) {
        this.baseEntity = baseEntity;
    }

    public String getBaseEntity() {
        return baseEntity;
    }

    public void addBasedata(DynamicObject basedata) {
        addNew().set("fbasedataid", basedata);
    }
}
