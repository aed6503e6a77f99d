// Stand-in for the Kingdee Cosmic platform: a property (field or entry) of an entity type.
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {

    String getName();
}
