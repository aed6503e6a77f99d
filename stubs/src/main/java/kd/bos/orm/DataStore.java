// Stand-in for the Kingdee Cosmic platform: the in-memory store behind the ORM, one map per entity keyed by id.
package kd.bos.orm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public final class DataStore {

    private static final Map<String, Map<Long, DynamicObject>> TABLES = new HashMap<>();
    private static long nextId = 100000L;

    private DataStore() {
    }

    /**
     * 保存记录（无 id 时给出新 id），存一份副本
     */
    public static synchronized DynamicObject save(DynamicObject obj) {
        assignIds(obj);
        table(obj.getDynamicObjectType().getName()).put(toId(obj.getPkValue()), copy(obj));
        return obj;
    }

    public static synchronized DynamicObject get(String entity, Object id) {
        DynamicObject stored = table(entity).get(toId(id));
        return stored == null ? null : copy(stored);
    }

    public static synchronized List<DynamicObject> all(String entity) {
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject stored : table(entity).values()) {
            result.add(copy(stored));
        }
        return result;
    }

    public static synchronized boolean delete(String entity, Object id) {
        return table(entity).remove(toId(id)) != null;
    }

    public static synchronized void clear() {
        TABLES.clear();
    }

    /**
     * 引用按 id 取存储中的记录，没有时原样返回
     */
    public static synchronized DynamicObject resolve(DynamicObject ref) {
        Object id = ref.getPkValue();
        DynamicObject stored = id == null ? null : table(ref.getDynamicObjectType().getName()).get(toId(id));
        return stored == null ? ref : stored;
    }

    /**
     * 满足全部过滤条件的记录：任一分录行满足即可
     */
    public static List<DynamicObject> load(String entity, QFilter[] filters) {
        List<DynamicObject> result = new ArrayList<>();
        Set<String> paths = filterPaths(filters);
        for (DynamicObject rec : all(entity)) {
            for (Map<String, Object> row : flatten(rec, paths)) {
                if (QFilter.testAll(filters, row)) {
                    result.add(rec);
                    break;
                }
            }
        }
        return result;
    }

    /**
     * 按路径取平铺后的行：经过分录的路径每个分录行一行（同 SQL 连接），满足过滤条件的行才留下
     */
    public static List<Map<String, Object>> query(String entity, Collection<String> paths, QFilter[] filters) {
        Set<String> all = new LinkedHashSet<>(paths);
        all.addAll(filterPaths(filters));
        List<Map<String, Object>> result = new ArrayList<>();
        for (DynamicObject rec : all(entity)) {
            for (Map<String, Object> row : flatten(rec, all)) {
                if (QFilter.testAll(filters, row)) {
                    result.add(row);
                }
            }
        }
        return result;
    }

    private static Set<String> filterPaths(QFilter[] filters) {
        Set<String> paths = new LinkedHashSet<>();
        if (filters != null) {
            for (QFilter f : filters) {
                if (f != null) {
                    f.collectPaths(paths);
                }
            }
        }
        return paths;
    }

    private static List<Map<String, Object>> flatten(DynamicObject rec, Collection<String> paths) {
        Map<String, DynamicObjectCollection> entries = new TreeMap<>();
        for (String path : paths) {
            String head = path.toLowerCase().split("\\.")[0];
            Object v = rec.get(head);
            if (v instanceof DynamicObjectCollection) {
                entries.put(head, (DynamicObjectCollection) v);
            }
        }
        List<Map<String, DynamicObject>> combos = new ArrayList<>();
        combos.add(new HashMap<String, DynamicObject>());
        for (Map.Entry<String, DynamicObjectCollection> entry : entries.entrySet()) {
            List<Map<String, DynamicObject>> next = new ArrayList<>();
            for (Map<String, DynamicObject> combo : combos) {
                List<DynamicObject> rows = new ArrayList<DynamicObject>(entry.getValue());
                if (rows.isEmpty()) {
                    rows.add(null);
                }
                for (DynamicObject row : rows) {
                    Map<String, DynamicObject> c = new HashMap<>(combo);
                    c.put(entry.getKey(), row);
                    next.add(c);
                }
            }
            combos = next;
        }
        List<Map<String, Object>> result = new ArrayList<>();
        for (Map<String, DynamicObject> combo : combos) {
            Map<String, Object> row = new LinkedHashMap<>();
            for (String path : paths) {
                String key = path.toLowerCase();
                int dot = key.indexOf('.');
                Object v;
                if (dot > 0 && combo.containsKey(key.substring(0, dot))) {
                    DynamicObject entryRow = combo.get(key.substring(0, dot));
                    v = entryRow == null ? null : entryRow.get(key.substring(dot + 1));
                } else {
                    v = rec.get(key);
                }
                row.put(key, v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v);
            }
            result.add(row);
        }
        return result;
    }

    public static DynamicObject copy(DynamicObject obj) {
        DynamicObject copy = new DynamicObject(obj.getDynamicObjectType());
        for (String name : obj.getPropertyNames()) {
            Object v = obj.get(name);
            if (v instanceof DynamicObjectCollection) {
                DynamicObjectCollection src = (DynamicObjectCollection) v;
                DynamicObjectCollection rows = src instanceof MulBasedataDynamicObjectCollection
                        ? new MulBasedataDynamicObjectCollection(((MulBasedataDynamicObjectCollection) src).getBaseEntity())
                        : new DynamicObjectCollection(src.getEntryName());
                for (DynamicObject row : src) {
                    rows.add(copy(row));
                }
                v = rows;
            }
            copy.set(name, v);
        }
        return copy;
    }

    private static void assignIds(DynamicObject obj) {
        if (toId(obj.getPkValue()) == 0L) {
            obj.set("id", ++nextId);
        }
        for (String name : obj.getPropertyNames()) {
            Object v = obj.get(name);
            if (v instanceof DynamicObjectCollection) {
                for (DynamicObject row : (DynamicObjectCollection) v) {
                    assignIds(row);
                }
            }
        }
    }

    private static Map<Long, DynamicObject> table(String entity) {
        String key = entity.toLowerCase();
        if (!TABLES.containsKey(key)) {
            TABLES.put(key, new LinkedHashMap<Long, DynamicObject>());
        }
        return TABLES.get(key);
    }

    private static long toId(Object id) {
        if (id instanceof DynamicObject) {
            id = ((DynamicObject) id).getPkValue();
        }
        if (id instanceof Number) {
            return ((Number) id).longValue();
        }
        return id == null || id.toString().isEmpty() ? 0L : Long.parseLong(id.toString());
    }
}
