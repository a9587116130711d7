package eu.fenvilix.mrlibcore.database;

import eu.fenvilix.mrlibcore.utils.MrLibConsoleSayer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.function.Consumer;

/**
 * What MrLibSQLite and MrLibMySQL share: one JDBC connection and statements with their values
 * passed as parameters. Errors are logged; a failed update gives -1 and a failed query null.
 */
abstract class MrLibJdbcDatabase implements MrLibDatabase {

    protected Connection connection;

    /**
     * Opens a new connection.
     */
    protected abstract Connection openConnection() throws SQLException;

    @Override
    public boolean connect() {
        try {
            connection = openConnection();
            return true;
        } catch (SQLException e) {
            MrLibConsoleSayer.MrSay_Error("Database connection failed: " + e.getMessage());
            return false;
        }
    }

    @Override
    public void disconnect() {
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (SQLException e) {
            MrLibConsoleSayer.MrSay_Error("Error closing database connection: " + e.getMessage());
        }
        connection = null;
    }

    @Override
    public boolean isConnected() {
        try {
            return connection != null && !connection.isClosed();
        } catch (SQLException e) {
            return false;
        }
    }

    @Override
    public Connection getConnection() {
        return connection;
    }

    /**
     * @return the number of changed rows, or -1 on an error
     */
    @Override
    public int executeUpdate(String query, Object... params) {
        try (PreparedStatement statement = prepare(query, params)) {
            return statement.executeUpdate();
        } catch (SQLException e) {
            MrLibConsoleSayer.MrSay_Error("Database update failed: " + e.getMessage());
            return -1;
        }
    }

    /**
     * Runs the query at once and hands the result to the callback; the result is closed when the
     * callback returns.
     */
    @Override
    public void executeQuery(String query, Consumer<ResultSet> callback, Object... params) {
        try (PreparedStatement statement = prepare(query, params);
             ResultSet resultSet = statement.executeQuery()) {
            callback.accept(resultSet);
        } catch (SQLException e) {
            MrLibConsoleSayer.MrSay_Error("Database query failed: " + e.getMessage());
        }
    }

    /**
     * The caller closes the returned result; its statement closes with it.
     */
    @Override
    public ResultSet executeQuerySync(String query, Object... params) {
        try {
            PreparedStatement statement = prepare(query, params);
            statement.closeOnCompletion();
            return statement.executeQuery();
        } catch (SQLException e) {
            MrLibConsoleSayer.MrSay_Error("Database query failed: " + e.getMessage());
            return null;
        }
    }

    @Override
    public void createTable(String tableName, String columns) {
        executeUpdate("CREATE TABLE IF NOT EXISTS " + tableName + " (" + columns + ")");
    }

    @Override
    public boolean tableExists(String tableName) {
        try (ResultSet tables = connection.getMetaData().getTables(connection.getCatalog(), null, tableName, new String[]{"TABLE"})) {
            return tables.next();
        } catch (SQLException e) {
            MrLibConsoleSayer.MrSay_Error("Database table check failed: " + e.getMessage());
            return false;
        }
    }

    private PreparedStatement prepare(String query, Object... params) throws SQLException {
        PreparedStatement statement = connection.prepareStatement(query);
        for (int i = 0; i < params.length; i++) {
            statement.setObject(i + 1, params[i]);
        }
        return statement;
    }
}
