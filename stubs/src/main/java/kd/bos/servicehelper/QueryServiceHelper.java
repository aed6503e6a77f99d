// Stand-in for the Kingdee Cosmic platform: flat queries over the in-memory store, and DataSet queries on H2.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.H2DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    /**
     * 返回平铺的行，属性按路径或别名命名
     */
    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        List<String[]> items = new ArrayList<>();
        List<String> paths = new ArrayList<>();
        for (String item : splitFields(selectFields)) {
            String[] parts = item.trim().split("(?i)\\s+as\\s+");
            String path = parts[0].trim().toLowerCase();
            items.add(new String[]{path, parts.length > 1 ? parts[1].trim() : path});
            paths.add(path);
        }
        DynamicObjectCollection result = new DynamicObjectCollection(entityName);
        for (Map<String, Object> row : DataStore.query(entityName, paths, filters)) {
            DynamicObject obj = new DynamicObject(entityName);
            for (String[] item : items) {
                obj.set(item[1], row.get(item[0]));
            }
            result.add(obj);
        }
        return result;
    }

    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entityName, selectFields, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * algoKey goes unused in this stub, and the rows come from the in-memory store through H2
     * rather than from the platform's database.
     */
    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBys) {
        List<String> items = splitFields(selectFields);
        Set<String> paths = new LinkedHashSet<>();
        for (String item : items) {
            paths.addAll(H2DataSet.paths(item));
        }
        DataSet dataSet = H2DataSet.of(items, DataStore.query(entityName, paths, filters));
        if (orderBys != null && !orderBys.trim().isEmpty()) {
            dataSet = dataSet.orderBy(orderBys.split(","));
        }
        return dataSet;
    }

    private static List<String> splitFields(String fields) {
        List<String> items = new ArrayList<>();
        for (String item : fields.split(",")) {
            if (!item.trim().isEmpty()) {
                items.add(item);
            }
        }
        return items;
    }
}
