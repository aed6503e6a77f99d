// Stand-in for the Kingdee Cosmic platform: the rows of an entry; each row gets its seq from 1.
package kd.bos.dataentity.entity;

import java.util.ArrayList;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {

    private final String entryName;

    public DynamicObjectCollection() {
        this("entry");
    }

    public DynamicObjectCollection(String entryName) {
        this.entryName = entryName;
    }

    public String getEntryName() {
        return entryName;
    }

    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(entryName);
        add(row);
        row.set("seq", size());
        return row;
    }

    public int getRowCount() {
        return size();
    }
}
