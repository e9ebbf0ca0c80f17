package companyserver;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One procedure call of the company server's replacement: the SOAP operation, the parameters from Ob
 * (names trimmed, a missing ColumnData read as ""), and the database, with the reply forms the app reads.
 */
public final class Call {
    public final Connection db;
    public final String method;
    private final Map<String, String> params = new LinkedHashMap<>();

    Call(Connection db, String method, String ob) {
        this.db = db;
        this.method = method;
        Object list = ob == null || !ob.trim().startsWith("[") ? null : Json.parse(ob);
        if (list instanceof List) {
            for (Object o : (List<?>) list) {
                Map<?, ?> m = (Map<?, ?>) o;
                Object value = m.get("ColumnData");
                params.put(String.valueOf(m.get("ColumnName")).trim().toLowerCase(), value == null ? "" : String.valueOf(value));
            }
        }
    }

    /** The parameter's value, "" when it was not sent; names are matched without case. */
    public String p(String name) {
        return params.getOrDefault(name.toLowerCase(), "");
    }

    public boolean has(String name) {
        return params.containsKey(name.toLowerCase());
    }

    /** The parameter as a number, 0 when it is empty or not a number. */
    public double num(String name) {
        return Json.number(p(name));
    }

    public List<Map<String, String>> rows(String sql, Object... args) throws SQLException {
        return rows(db, sql, args);
    }

    /** The rows in the form every reader of the app parses: {"ECOUNT":[{column:value,...}]}. */
    public String ecount(String sql, Object... args) throws SQLException {
        return ecount(rows(sql, args));
    }

    public static String ecount(List<Map<String, String>> rows) {
        return "{\"ECOUNT\":" + Json.write(rows) + "}";
    }

    /** The first column of the first row, "" when there is none. */
    public String scalar(String sql, Object... args) throws SQLException {
        List<Map<String, String>> r = rows(sql, args);
        if (r.isEmpty()) {
            return "";
        }
        String v = r.get(0).values().iterator().next();
        return v == null ? "" : v;
    }

    /** Runs an insert, update or delete: an insert with a generated key returns that key, the rest the rows changed. */
    public long update(String sql, Object... args) throws SQLException {
        boolean insert = sql.trim().toUpperCase().startsWith("INSERT");
        try (PreparedStatement st = db.prepareStatement(sql, insert ? Statement.RETURN_GENERATED_KEYS : Statement.NO_GENERATED_KEYS)) {
            bind(st, args);
            int n = st.executeUpdate();
            if (!insert) {
                return n;
            }
            try (ResultSet keys = st.getGeneratedKeys()) {
                return keys.next() ? keys.getLong(1) : n;
            }
        }
    }

    static List<Map<String, String>> rows(Connection db, String sql, Object... args) throws SQLException {
        try (PreparedStatement st = db.prepareStatement(sql)) {
            bind(st, args);
            try (ResultSet rs = st.executeQuery()) {
                ResultSetMetaData md = rs.getMetaData();
                List<Map<String, String>> out = new ArrayList<>();
                while (rs.next()) {
                    Map<String, String> row = new LinkedHashMap<>();
                    for (int i = 1; i <= md.getColumnCount(); i++) {
                        row.put(md.getColumnLabel(i), rs.getString(i));
                    }
                    out.add(row);
                }
                return out;
            }
        }
    }

    private static void bind(PreparedStatement st, Object... args) throws SQLException {
        for (int i = 0; i < args.length; i++) {
            st.setObject(i + 1, args[i]);
        }
    }
}
