// Stand-in for the Kingdee Cosmic platform: the current row of a DataSet, read by field name.
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.Map;

public class Row {

    private final Map<String, Integer> index;
    private final Object[] values;

    Row(Map<String, Integer> index, Object[] values) {
        this.index = index;
        this.values = values;
    }

    public Object get(String field) {
        Integer i = field == null ? null : index.get(field.trim().toLowerCase());
        if (i == null) {
            throw new IllegalArgumentException("DataSet row has no field " + field + "; fields: " + index.keySet());
        }
        return values[i];
    }

    public String getString(String field) {
        Object v = get(field);
        if (v == null) {
            return null;
        }
        return v instanceof BigDecimal ? ((BigDecimal) v).toPlainString() : v.toString();
    }

    public Long getLong(String field) {
        BigDecimal d = number(get(field));
        return d == null ? null : d.longValue();
    }

    public BigDecimal getBigDecimal(String field) {
        return number(get(field));
    }

    public Boolean getBoolean(String field) {
        Object v = get(field);
        if (v == null || v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            return ((Number) v).doubleValue() != 0;
        }
        String s = v.toString().trim();
        return "true".equalsIgnoreCase(s) || "1".equals(s);
    }

    private static BigDecimal number(Object v) {
        if (v == null) {
            return null;
        }
        if (v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        String s = v.toString().trim();
        return s.isEmpty() ? null : new BigDecimal(s);
    }
}
