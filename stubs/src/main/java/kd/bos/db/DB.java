// Stand-in for the Kingdee Cosmic platform: plain SQL on the database of a route, here the H2 in-memory database named by the route key.
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public final class DB {

    private DB() {
    }

    /** Runs the query and hands its ResultSet to the handler; returns what the handler returns. */
    public static <T> T query(DBRoute route, String sql, ResultSetHandler<T> handler) {
        try (Connection c = connect(route); Statement s = c.createStatement(); ResultSet rs = s.executeQuery(sql)) {
            return handler.handle(rs);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException("DB.query on route " + route.getRouteKey() + " failed: " + e.getMessage(), e);
        }
    }

    /** Runs a statement (e.g. a test's CREATE TABLE or INSERT). */
    public static void execute(DBRoute route, String sql) {
        try (Connection c = connect(route); Statement s = c.createStatement()) {
            s.execute(sql);
        } catch (SQLException e) {
            throw new RuntimeException("DB.execute on route " + route.getRouteKey() + " failed: " + e.getMessage(), e);
        }
    }

    private static Connection connect(DBRoute route) throws SQLException {
        return DriverManager.getConnection("jdbc:h2:mem:" + route.getRouteKey() + ";DB_CLOSE_DELAY=-1;DATABASE_TO_LOWER=TRUE");
    }
}
