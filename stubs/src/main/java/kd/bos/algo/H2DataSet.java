// Stand-in for the Kingdee Cosmic platform: the DataSet engine, each DataSet an SQL query over one shared H2 in-memory database.
package kd.bos.algo;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

public class H2DataSet implements DataSet {

    static final String URL = "jdbc:h2:mem:kd_algo;DB_CLOSE_DELAY=-1;DATABASE_TO_LOWER=TRUE";
    private static final AtomicLong TABLES = new AtomicLong();

    private final String sql;
    /** How deep the subqueries in sql nest (0: it reads tables only). */
    private final int depth;
    /** The table that holds this set's rows, once it has been materialized. */
    private String table;
    private RowMeta meta;
    private List<Object[]> rows;
    private int next;

    H2DataSet(String sql, int depth) {
        this.sql = sql;
        this.depth = depth;
    }

    /** The data paths (lower case) that one item of a query field list names: not the keywords, functions or alias. */
    public static List<String> paths(String fieldItem) {
        return new Expr(fieldItem, true).paths;
    }

    /**
     * A DataSet over rows that map lower-case path to value: a fresh table with one column per path, typed from the
     * values, and a query that selects each field item with its paths as columns. A path whose values are all null
     * reads as an untyped NULL, which unions with and sums like any type.
     */
    public static DataSet of(List<String> fieldItems, List<Map<String, Object>> rows) {
        List<Expr> items = new ArrayList<>();
        Set<String> paths = new LinkedHashSet<>();
        for (String item : fieldItems) {
            Expr e = new Expr(item, true);
            items.add(e);
            paths.addAll(e.paths);
        }
        Map<String, String> types = new LinkedHashMap<>();
        Map<String, String> columns = new HashMap<>();
        for (String p : paths) {
            String type = sqlType(rows, p);
            types.put(p, type);
            columns.put(p, type == null ? "NULL" : quote(p));
        }
        String table = "dataset_" + TABLES.incrementAndGet();
        StringBuilder create = new StringBuilder("CREATE TABLE " + table + " (");
        StringBuilder insert = new StringBuilder("INSERT INTO " + table + " VALUES (");
        int i = 0;
        for (Map.Entry<String, String> t : types.entrySet()) {
            String sep = i++ == 0 ? "" : ", ";
            create.append(sep).append(quote(t.getKey())).append(' ').append(t.getValue() == null ? "VARCHAR" : t.getValue());
            insert.append(sep).append('?');
        }
        try (Connection c = connect()) {
            try (Statement s = c.createStatement()) {
                s.execute(create + ")");
            }
            if (!types.isEmpty() && !rows.isEmpty()) {
                try (PreparedStatement ps = c.prepareStatement(insert + ")")) {
                    for (Map<String, Object> row : rows) {
                        int k = 1;
                        for (Map.Entry<String, String> t : types.entrySet()) {
                            set(ps, k++, t.getValue(), row.get(t.getKey()));
                        }
                        ps.addBatch();
                    }
                    ps.executeBatch();
                }
            }
        } catch (SQLException e) {
            throw new RuntimeException("DataSet table " + table + " could not be filled: " + e.getMessage(), e);
        }
        List<String> select = new ArrayList<>();
        for (Expr e : items) {
            select.add(e.sql(columns));
        }
        return new H2DataSet("SELECT " + String.join(", ", select) + " FROM " + table, 0);
    }

    @Override
    public DataSet distinct() {
        return over("SELECT DISTINCT * FROM " + from());
    }

    @Override
    public GroupbyDataSet groupBy(String[] fields) {
        return new GroupbyDataSet(this, fields);
    }

    @Override
    public DataSet select(String... exprs) {
        List<String> items = new ArrayList<>();
        for (String e : exprs) {
            items.add(new Expr(e, true).sql(null));
        }
        return over("SELECT " + String.join(", ", items) + " FROM " + from());
    }

    @Override
    public DataSet where(String expr) {
        return over("SELECT * FROM " + from() + " WHERE " + new Expr(expr, false).sql(null));
    }

    @Override
    public DataSet filter(String expr) {
        return where(expr);
    }

    @Override
    public DataSet addField(String expr, String alias) {
        String name = alias.trim().toLowerCase();
        String added = "(" + new Expr(expr, false).sql(null) + ") AS " + quote(name);
        List<String> cols = new ArrayList<>();
        boolean replaced = false;
        for (String n : getRowMeta().getFieldNames()) {
            if (n.equals(name) && !replaced) {
                cols.add(added);
                replaced = true;
            } else {
                cols.add(quote(n));
            }
        }
        if (!replaced) {
            cols.add(added);
        }
        return over("SELECT " + String.join(", ", cols) + " FROM " + from());
    }

    @Override
    public DataSet addNullField(String... names) {
        DataSet result = this;
        for (String n : names) {
            if (n != null && !n.trim().isEmpty()) {
                result = result.addField("NULL", n);
            }
        }
        return result;
    }

    @Override
    public DataSet union(DataSet other) {
        H2DataSet o = (H2DataSet) other;
        RowMeta a = getRowMeta();
        RowMeta b = o.getRowMeta();
        String[] an = a.getFieldNames();
        String[] bn = b.getFieldNames();
        if (an.length != bn.length) {
            throw new IllegalArgumentException("union of DataSets with different field counts: "
                    + Arrays.toString(an) + " and " + Arrays.toString(bn));
        }
        List<String> left = new ArrayList<>();
        List<String> right = new ArrayList<>();
        for (int i = 0; i < an.length; i++) {
            String ca = category(a.types()[i]);
            String cb = category(b.types()[i]);
            boolean cast = !ca.equals(cb) && !"null".equals(ca) && !"null".equals(cb);
            left.add((cast ? "CAST(" + quote(an[i]) + " AS VARCHAR)" : quote(an[i])) + " AS " + quote(an[i]));
            right.add(cast ? "CAST(" + quote(bn[i]) + " AS VARCHAR)" : quote(bn[i]));
        }
        String union = "SELECT " + String.join(", ", left) + " FROM " + from() + " UNION ALL SELECT "
                + String.join(", ", right) + " FROM " + o.from();
        return new H2DataSet(union, 1 + Math.max(level(), o.level()));
    }

    @Override
    public DataSet orderBy(String[] exprs) {
        List<String> keys = new ArrayList<>();
        for (String e : exprs) {
            keys.add(new Expr(e, false).sql(null));
        }
        return over("SELECT * FROM " + from() + " ORDER BY " + String.join(", ", keys));
    }

    @Override
    public RowMeta getRowMeta() {
        if (meta == null) {
            try (Connection c = connect(); PreparedStatement ps = c.prepareStatement(query())) {
                meta = meta(ps.getMetaData());
            } catch (SQLException e) {
                throw new RuntimeException("DataSet query failed: " + e.getMessage() + "\n" + sql, e);
            }
        }
        return meta;
    }

    @Override
    public boolean hasNext() {
        if (rows == null) {
            List<Object[]> list = new ArrayList<>();
            try (Connection c = connect(); Statement s = c.createStatement(); ResultSet rs = s.executeQuery(query())) {
                meta = meta(rs.getMetaData());
                int n = meta.types().length;
                while (rs.next()) {
                    Object[] v = new Object[n];
                    for (int i = 0; i < n; i++) {
                        v[i] = rs.getObject(i + 1);
                    }
                    list.add(v);
                }
            } catch (SQLException e) {
                throw new RuntimeException("DataSet query failed: " + e.getMessage() + "\n" + sql, e);
            }
            rows = list;
        }
        return next < rows.size();
    }

    @Override
    public Row next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return new Row(meta.index(), rows.get(next++));
    }

    @Override
    public void close() {
        rows = new ArrayList<>();
        if (table != null) {
            try (Connection c = connect(); Statement s = c.createStatement()) {
                s.execute("DROP TABLE IF EXISTS " + table);
            } catch (SQLException e) {
                throw new RuntimeException("DataSet table " + table + " could not be dropped: " + e.getMessage(), e);
            }
        }
    }

    /** SELECT the group fields, SUM(f) AS f ... GROUP BY the group fields; a sum over nulls or text is cast to DECIMAL. */
    DataSet groupSum(String[] groups, List<String> sums) {
        RowMeta m = getRowMeta();
        List<String> cols = new ArrayList<>();
        List<String> keys = new ArrayList<>();
        for (String g : groups) {
            String key = new Expr(g, false).sql(null);
            keys.add(key);
            cols.add(key);
        }
        for (String f : sums) {
            String name = f.trim().toLowerCase();
            Integer i = m.index().get(name);
            String col = quote(name);
            if (i != null && !"number".equals(category(m.types()[i]))) {
                col = "CAST(" + col + " AS DECIMAL(38,10))";
            }
            cols.add("SUM(" + col + ") AS " + quote(name));
        }
        return over("SELECT " + String.join(", ", cols) + " FROM " + from()
                + (keys.isEmpty() ? "" : " GROUP BY " + String.join(", ", keys)));
    }

    /**
     * The FROM item of a query over this set: its query as a subquery, or, once that nests two deep, a table that
     * holds its rows (H2 plans nested subqueries in time exponential in their depth).
     */
    private String from() {
        if (table == null && depth >= 2) {
            String name = "dataset_" + TABLES.incrementAndGet();
            try (Connection c = connect(); Statement s = c.createStatement()) {
                s.execute("CREATE TABLE " + name + " AS " + sql);
            } catch (SQLException e) {
                throw new RuntimeException("DataSet query failed: " + e.getMessage() + "\n" + sql, e);
            }
            table = name;
        }
        return table != null ? table + " t" : "(" + sql + ") t";
    }

    private String query() {
        return table != null ? "SELECT * FROM " + table : sql;
    }

    private int level() {
        return table != null ? 0 : depth;
    }

    /** A set whose query reads this one through from(). */
    private H2DataSet over(String query) {
        return new H2DataSet(query, level() + 1);
    }

    private static Connection connect() throws SQLException {
        return DriverManager.getConnection(URL);
    }

    private static RowMeta meta(ResultSetMetaData md) throws SQLException {
        String[] names = new String[md.getColumnCount()];
        int[] types = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = md.getColumnLabel(i + 1).toLowerCase();
            types[i] = md.getColumnType(i + 1);
        }
        return new RowMeta(names, types);
    }

    private static String category(int jdbcType) {
        switch (jdbcType) {
            case Types.NULL:
                return "null";
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
            case Types.BIGINT:
            case Types.DECIMAL:
            case Types.NUMERIC:
            case Types.REAL:
            case Types.FLOAT:
            case Types.DOUBLE:
                return "number";
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.LONGVARCHAR:
            case Types.CLOB:
                return "text";
            default:
                return String.valueOf(jdbcType);
        }
    }

    /** BIGINT for integral values, DECIMAL(38, largest scale) for other numbers, BOOLEAN, TIMESTAMP, else VARCHAR; null when all null. */
    private static String sqlType(List<Map<String, Object>> rows, String path) {
        String type = null;
        int scale = 0;
        for (Map<String, Object> row : rows) {
            Object v = row.get(path);
            String t;
            if (v == null) {
                continue;
            } else if (v instanceof Boolean) {
                t = "BOOLEAN";
            } else if (v instanceof java.util.Date) {
                t = "TIMESTAMP";
            } else if (v instanceof Long || v instanceof Integer || v instanceof Short || v instanceof Byte) {
                t = "BIGINT";
            } else if (v instanceof Number) {
                t = "DECIMAL";
                scale = Math.max(scale, decimal(v).scale());
            } else {
                t = "VARCHAR";
            }
            if (type == null || type.equals(t)) {
                type = t;
            } else {
                type = isNumber(type) && isNumber(t) ? "DECIMAL" : "VARCHAR";
            }
        }
        return "DECIMAL".equals(type) ? "DECIMAL(38," + Math.min(scale, 18) + ")" : type;
    }

    private static boolean isNumber(String type) {
        return "BIGINT".equals(type) || "DECIMAL".equals(type);
    }

    private static void set(PreparedStatement ps, int i, String type, Object v) throws SQLException {
        if (v == null) {
            ps.setNull(i, Types.NULL);
        } else if ("BIGINT".equals(type)) {
            ps.setLong(i, ((Number) v).longValue());
        } else if (type.startsWith("DECIMAL")) {
            ps.setBigDecimal(i, decimal(v));
        } else if ("BOOLEAN".equals(type)) {
            ps.setBoolean(i, (Boolean) v);
        } else if ("TIMESTAMP".equals(type)) {
            ps.setTimestamp(i, new Timestamp(((java.util.Date) v).getTime()));
        } else {
            ps.setString(i, v instanceof BigDecimal ? ((BigDecimal) v).toPlainString() : v.toString());
        }
    }

    private static BigDecimal decimal(Object v) {
        return v instanceof BigDecimal ? (BigDecimal) v : new BigDecimal(v.toString());
    }

    static String quote(String name) {
        return '"' + name.replace("\"", "\"\"") + '"';
    }

    /**
     * An expression from the code, split into tokens: paths (identifiers, possibly dotted, that are not keywords,
     * functions or the alias) are written as quoted lower-case column names; the rest passes through.
     */
    static final class Expr {

        private static final Set<String> KEYWORDS = new HashSet<>(Arrays.asList("case", "when", "then", "else",
                "end", "as", "and", "or", "not", "null", "is", "in", "like", "between", "true", "false", "exists",
                "distinct", "asc", "desc", "escape"));

        /** kind, text: " " space, "'" string, "\"" quoted name, "n" number, "o" other, "p" path, "k" keyword, "a" alias. */
        private final List<String[]> tokens = new ArrayList<>();
        final List<String> paths = new ArrayList<>();
        private final boolean item;
        private String alias;

        /** item: a select item, which may end in an alias (with or without AS). */
        Expr(String text, boolean item) {
            this.item = item;
            tokenize(text == null ? "" : text);
            String[] prev = null;
            int depth = 0;
            for (int t = 0; t < tokens.size(); t++) {
                String[] tok = tokens.get(t);
                if (" ".equals(tok[0])) {
                    continue;
                }
                if ("(".equals(tok[1])) {
                    depth++;
                } else if (")".equals(tok[1])) {
                    depth--;
                }
                if ("w".equals(tok[0])) {
                    String[] after = significant(t + 1, 1);
                    if (prev != null && "as".equalsIgnoreCase(prev[1])) {
                        tok[0] = item && depth == 0 ? "a" : "k";
                    } else if (KEYWORDS.contains(tok[1].toLowerCase()) || (after != null && "(".equals(after[1]))) {
                        tok[0] = "k";
                    } else {
                        tok[0] = "p";
                    }
                }
                prev = tok;
            }
            String[] last = significant(tokens.size() - 1, -1);
            if (item && depth == 0 && last != null && "p".equals(last[0]) && last[1].indexOf('.') < 0) {
                String[] before = significant(tokens.indexOf(last) - 1, -1);
                if (before != null && ("p'\"n".contains(before[0]) || ")".equals(before[1])
                        || Arrays.asList("end", "null", "true", "false").contains(before[1].toLowerCase()))) {
                    last[0] = "a";
                }
            }
            for (String[] tok : tokens) {
                String lower = tok[1].toLowerCase();
                if ("p".equals(tok[0]) && !paths.contains(lower)) {
                    paths.add(lower);
                } else if ("a".equals(tok[0])) {
                    alias = lower;
                }
            }
        }

        /** The SQL: each path as columns.get(path), or as its quoted name; a lone path gets itself as alias. */
        String sql(Map<String, String> columns) {
            StringBuilder sb = new StringBuilder();
            int count = 0;
            for (String[] tok : tokens) {
                count += " ".equals(tok[0]) ? 0 : 1;
                if ("p".equals(tok[0])) {
                    String p = tok[1].toLowerCase();
                    sb.append(columns != null && columns.containsKey(p) ? columns.get(p) : quote(p));
                } else if ("a".equals(tok[0])) {
                    sb.append(quote(alias));
                } else {
                    sb.append(tok[1]);
                }
            }
            if (item && alias == null && count == 1 && paths.size() == 1) {
                sb.append(" AS ").append(quote(paths.get(0)));
            }
            return sb.toString().trim();
        }

        private String[] significant(int from, int step) {
            for (int t = from; t >= 0 && t < tokens.size(); t += step) {
                if (!" ".equals(tokens.get(t)[0])) {
                    return tokens.get(t);
                }
            }
            return null;
        }

        private void tokenize(String s) {
            int i = 0;
            int n = s.length();
            while (i < n) {
                char c = s.charAt(i);
                int j = i + 1;
                String kind;
                if (Character.isWhitespace(c)) {
                    while (j < n && Character.isWhitespace(s.charAt(j))) {
                        j++;
                    }
                    kind = " ";
                } else if (c == '\'' || c == '"') {
                    while (j < n && !(s.charAt(j) == c && (j + 1 >= n || s.charAt(j + 1) != c))) {
                        j += s.charAt(j) == c ? 2 : 1;
                    }
                    j = Math.min(j + 1, n);
                    kind = String.valueOf(c);
                } else if (Character.isLetter(c) || c == '_') {
                    while (j < n && (Character.isLetterOrDigit(s.charAt(j)) || s.charAt(j) == '_' || s.charAt(j) == '.')) {
                        j++;
                    }
                    kind = "w";
                } else if (Character.isDigit(c)) {
                    while (j < n && (Character.isDigit(s.charAt(j)) || s.charAt(j) == '.')) {
                        j++;
                    }
                    kind = "n";
                } else {
                    while ("<>=!|".indexOf(c) >= 0 && j < n && "<>=!|".indexOf(s.charAt(j)) >= 0) {
                        j++;
                    }
                    kind = "o";
                }
                tokens.add(new String[]{kind, s.substring(i, j)});
                i = j;
            }
        }
    }
}
