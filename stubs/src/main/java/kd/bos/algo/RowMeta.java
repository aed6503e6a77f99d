// Stand-in for the Kingdee Cosmic platform: the field names (lower case, in column order) of a DataSet.
package kd.bos.algo;

import java.util.HashMap;
import java.util.Map;

public class RowMeta {

    private final String[] names;
    private final int[] types;
    private final Map<String, Integer> index = new HashMap<>();

    RowMeta(String[] names, int[] types) {
        this.names = names;
        this.types = types;
        for (int i = names.length - 1; i >= 0; i--) {
            index.put(names[i], i);
        }
    }

    public String[] getFieldNames() {
        return names.clone();
    }

    int[] types() {
        return types;
    }

    Map<String, Integer> index() {
        return index;
    }
}
