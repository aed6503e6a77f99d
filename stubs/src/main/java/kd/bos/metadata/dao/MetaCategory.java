// Stand-in for the Kingdee Cosmic platform: metadata categories.
package kd.bos.metadata.dao;

public enum MetaCategory {
    Form
}
