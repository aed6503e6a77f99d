// Stand-in for the Kingdee Cosmic platform: a query condition (property, compare operator, value) with and/or read left to right.
package kd.bos.orm.query;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter implements Serializable {

    /**
     * QFilter.of here accepts only one "property operator ?" term with =, <>, >= or <, and it uses
     * only the first parameter. The platform's QFilter.of parses fuller expressions and other
     * operators.
     */
    private static final Pattern OF = Pattern.compile("\\s*([\\w.]+)\\s*(=|<>|>=|<)\\s*\\?\\s*");

    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public static QFilter of(String expression, Object... params) {
        Matcher m = OF.matcher(expression);
        if (!m.matches()) {
            throw new IllegalArgumentException(expression);
        }
        return new QFilter(m.group(1), m.group(2), params[0]);
    }

    public QFilter and(QFilter filter) {
        nests.add(new Object[]{"and", filter});
        return this;
    }

    public QFilter or(QFilter filter) {
        nests.add(new Object[]{"or", filter});
        return this;
    }

    /**
     * 取值按路径（小写）查找，引用按 id 比较
     */
    public boolean test(Map<String, Object> row) {
        boolean result = compare(row.get(property.toLowerCase()));
        for (Object[] nest : nests) {
            boolean next = ((QFilter) nest[1]).test(row);
            result = "and".equals(nest[0]) ? result && next : result || next;
        }
        return result;
    }

    public static boolean testAll(QFilter[] filters, Map<String, Object> row) {
        if (filters != null) {
            for (QFilter f : filters) {
                if (f != null && !f.test(row)) {
                    return false;
                }
            }
        }
        return true;
    }

    public void collectPaths(Set<String> paths) {
        paths.add(property.toLowerCase());
        for (Object[] nest : nests) {
            ((QFilter) nest[1]).collectPaths(paths);
        }
    }

    private boolean compare(Object v) {
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        // Only "in", "=", "<>", ">=" and "<" are evaluated here. Any other operator, such as ">",
        // "<=" or "like", which the platform supports, throws IllegalArgumentException.
        switch (cp) {
            case "in":
                return contains(v);
            default:
                Integer c = compareValues(v, value);
                if (c == null) {
                    return false;
                }
                switch (cp) {
                    case "=":
                        return c == 0;
                    case "<>":
                        return c != 0;
                    case ">=":
                        return c >= 0;
                    case "<":
                        return c < 0;
                    default:
                        throw new IllegalArgumentException(cp);
                }
        }
    }

    private boolean contains(Object v) {
        for (Object item : values()) {
            Integer c = compareValues(v, item);
            if (c != null && c == 0) {
                return true;
            }
        }
        return false;
    }

    private Collection<?> values() {
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        List<Object> list = new ArrayList<>();
        if (value != null && value.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(value); i++) {
                list.add(Array.get(value, i));
            }
        } else {
            list.add(value);
        }
        return list;
    }

    /**
     * 数值（含布尔、数字串）按数比较，空引用视为 0；无法比较时为 null
     */
    private static Integer compareValues(Object a, Object b) {
        if (b instanceof DynamicObject) {
            b = ((DynamicObject) b).getPkValue();
        }
        BigDecimal nb = number(b);
        if (nb != null && (a == null || number(a) != null)) {
            return (a == null ? BigDecimal.ZERO : number(a)).compareTo(nb);
        }
        if (a == null || b == null) {
            return null;
        }
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).compareTo((Date) b);
        }
        return a.toString().compareTo(b.toString());
    }

    private static BigDecimal number(Object v) {
        if (v instanceof Boolean) {
            return (Boolean) v ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        if (v instanceof Number) {
            return new BigDecimal(v.toString());
        }
        if (v instanceof String && ((String) v).matches("-?\\d+(\\.\\d+)?")) {
            return new BigDecimal((String) v);
        }
        return null;
    }

    public String toSerializedString() {
        StringBuilder sb = new StringBuilder();
        sb.append(property).append(' ').append(cp);
        sb.append(' ').append(value != null && value.getClass().isArray() || value instanceof Collection ? values() : value);
        for (Object[] nest : nests) {
            sb.append(' ').append(nest[0]).append(" (").append(((QFilter) nest[1]).toSerializedString()).append(')');
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return toSerializedString();
    }
}
