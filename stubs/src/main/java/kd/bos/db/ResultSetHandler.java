// Stand-in for the Kingdee Cosmic platform: reads the JDBC ResultSet of a DB.query.
package kd.bos.db;

@FunctionalInterface
public interface ResultSetHandler<T> {

    T handle(java.sql.ResultSet rs) throws Exception;
}
