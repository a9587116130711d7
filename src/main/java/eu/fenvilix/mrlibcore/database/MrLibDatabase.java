/*
 * Contract for a SQL backend: a connect and disconnect lifecycle, updates that take parameter
 * values and return a count, and queries whose results go either to a callback or straight back to
 * the caller. The manager builds the MySQL and SQLite implementations.
 */
package eu.fenvilix.mrlibcore.database;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.function.Consumer;

public interface MrLibDatabase {

    boolean connect();

    void disconnect();

    boolean isConnected();

    Connection getConnection();

    int executeUpdate(String query, Object... params);

    void executeQuery(String query, Consumer<ResultSet> callback, Object... params);

    ResultSet executeQuerySync(String query, Object... params);

    void createTable(String tableName, String columns);

    boolean tableExists(String tableName);
}
