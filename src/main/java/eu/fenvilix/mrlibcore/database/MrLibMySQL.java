/*
 * Hands MrLibJdbcDatabase MySQL connections. The five constructor values are stored and read only
 * when openConnection runs, so statements and error logging come from the base class.
 */
package eu.fenvilix.mrlibcore.database;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * A MySQL (or MariaDB) database reached over the network.
 */
public class MrLibMySQL extends MrLibJdbcDatabase {

    private final String host;
    private final int port;
    private final String database;
    private final String username;
    private final String password;

    public MrLibMySQL(String host, int port, String database, String username, String password) {
        this.host = host;
        this.port = port;
        this.database = database;
        this.username = username;
        this.password = password;
    }

    @Override
    protected Connection openConnection() throws SQLException {
        return DriverManager.getConnection("jdbc:mysql://" + host + ":" + port + "/" + database, username, password);
    }
}
