// Stand-in for the Kingdee Cosmic platform: the data model behind a view; stores values and tells its listeners of changes.
package kd.bos.entity.datamodel;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.orm.DataStore;

public class DataModel implements IDataModel {

    private final DynamicObject dataEntity;
    private final List<IDataModelChangeListener> listeners = new ArrayList<>();
    private final Map<String, Integer> currentRows = new HashMap<>();

    public DataModel(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    public void addDataModelChangeListener(IDataModelChangeListener listener) {
        listeners.add(listener);
    }

    @Override
    public Object getValue(String name) {
        return dataEntity.get(name);
    }

    @Override
    public Object getValue(String name, int rowIndex) {
        return entryRow(name, rowIndex).get(name);
    }

    @Override
    public void setValue(String name, Object value) {
        store(dataEntity, name, value, -1);
    }

    @Override
    public void setValue(String name, Object value, int rowIndex) {
        store(entryRow(name, rowIndex), name, value, rowIndex);
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryName) {
        return dataEntity.getDynamicObjectCollection(entryName);
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    @Override
    public MainEntityType getDataEntityType() {
        return new MainEntityType(dataEntity);
    }

    @Override
    public int getEntryCurrentRowIndex(String entryName) {
        Integer row = currentRows.get(entryName.toLowerCase());
        return row == null ? 0 : row;
    }

    @Override
    public void setEntryCurrentRowIndex(String entryName, int rowIndex) {
        currentRows.put(entryName.toLowerCase(), rowIndex);
    }

    @Override
    public int createNewEntryRow(String entryName) {
        final String name = entryName.toLowerCase();
        DynamicObjectCollection rows = getEntryEntity(name);
        rows.addNew();
        int index = rows.size() - 1;
        currentRows.put(name, index);
        AfterAddRowEventArgs args = new AfterAddRowEventArgs(() -> name, new RowDataEntity[]{new RowDataEntity(index)});
        for (IDataModelChangeListener listener : new ArrayList<>(listeners)) {
            listener.afterAddRow(args);
        }
        return index;
    }

    /**
     * 持有该字段的分录的行；尚无行持有该字段时取第一个有行的分录
     */
    private DynamicObject entryRow(String name, int rowIndex) {
        // This stub picks the entry by scanning the rows it holds. The platform's model finds a
        // field's entry from the form metadata, so it does not depend on which rows exist.
        String key = name.toLowerCase();
        DynamicObjectCollection first = null;
        for (String prop : new ArrayList<>(dataEntity.getPropertyNames())) {
            Object v = dataEntity.get(prop);
            if (!(v instanceof DynamicObjectCollection) || v instanceof MulBasedataDynamicObjectCollection) {
                continue;
            }
            DynamicObjectCollection rows = (DynamicObjectCollection) v;
            for (DynamicObject row : rows) {
                if (row.containsProperty(key)) {
                    return rows.get(rowIndex);
                }
            }
            if (first == null && !rows.isEmpty()) {
                first = rows;
            }
        }
        if (first == null) {
            throw new IllegalArgumentException("no entry row of " + dataEntity.getDynamicObjectType().getName() + " holds " + name);
        }
        return first.get(rowIndex);
    }

    private void store(DynamicObject target, String name, Object value, int rowIndex) {
        String key = name.toLowerCase();
        Object old = target.get(key);
        if (old instanceof MulBasedataDynamicObjectCollection) {
            MulBasedataDynamicObjectCollection rows = (MulBasedataDynamicObjectCollection) old;
            List<String> before = basedataIds(rows);
            rows.clear();
            fillBasedata(rows, value);
            if (!before.equals(basedataIds(rows))) {
                fire(key, rowIndex, rows);
            }
            return;
        }
        Object stored = value;
        if (old instanceof BigDecimal && value instanceof Number && !(value instanceof BigDecimal)) {
            // 小数字段按小数存
            stored = new BigDecimal(value.toString());
        }
        target.set(key, stored);
        if (!same(old, stored)) {
            fire(key, rowIndex, stored);
        }
    }

    /**
     * 多选基础资料按 id（数组、集合或单个）取存储中的记录；null 清空
     */
    private static void fillBasedata(MulBasedataDynamicObjectCollection rows, Object value) {
        List<Object> items = new ArrayList<>();
        if (value instanceof Collection) {
            items.addAll((Collection<?>) value);
        } else if (value != null && value.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(value); i++) {
                items.add(Array.get(value, i));
            }
        } else if (value != null) {
            items.add(value);
        }
        for (Object item : items) {
            Object id = item instanceof DynamicObject ? ((DynamicObject) item).getPkValue() : item;
            DynamicObject record = id == null ? null : DataStore.get(rows.getBaseEntity(), id);
            if (record == null && item instanceof DynamicObject) {
                record = (DynamicObject) item;
            }
            if (record != null) {
                rows.addBasedata(record);
            }
        }
    }

    private static List<String> basedataIds(DynamicObjectCollection rows) {
        List<String> ids = new ArrayList<>();
        for (DynamicObject row : rows) {
            DynamicObject record = row.getDynamicObject("fbasedataid");
            ids.add(record == null ? null : String.valueOf(record.getPkValue()));
        }
        return ids;
    }

    /**
     * 小数按 compareTo，记录按 id
     */
    private static boolean same(Object a, Object b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        if (a instanceof DynamicObject && b instanceof DynamicObject) {
            Object ia = ((DynamicObject) a).getPkValue();
            Object ib = ((DynamicObject) b).getPkValue();
            return ia != null && ib != null && ia.toString().equals(ib.toString());
        }
        if (a instanceof Number && b instanceof Number && (a instanceof BigDecimal || b instanceof BigDecimal)) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString())) == 0;
        }
        return a.equals(b);
    }

    private void fire(final String name, int rowIndex, Object newValue) {
        PropertyChangedArgs args = new PropertyChangedArgs(() -> name, new ChangeData(rowIndex, newValue));
        for (IDataModelChangeListener listener : new ArrayList<>(listeners)) {
            listener.propertyChanged(args);
        }
    }
}
