/*
 * Exercises MrLibDatabaseManager end to end on a server started through TestServer. Each test
 * registers a database for MrLibCore and runs roundTrip, which creates a table, inserts two rows
 * with bound parameters and reads them back through both the callback query and the synchronous
 * ResultSet query. The SQLite test also checks where the file lands, lookup by name in another
 * letter case, the -1 result and console line of a failing update, and unregistering. The MySQL
 * test checks that a refused login yields null and leaves no table behind.
 */
package eu.fenvilix.mrlibcore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import eu.fenvilix.mrlibcore.database.MrLibDatabase;
import eu.fenvilix.mrlibcore.database.MrLibDatabaseManager;
import standin.server.StandInServer;

/** MrLibDatabaseManager with SQLite (a file in the plug-in's folder) and MySQL (the local MariaDB). */
class DatabaseTest {

    /**
     * Each connection setting can be overridden with a system property such as -Dmysql.port, so
     * the MySQL test can target another server without code changes; the defaults point at a local
     * server on the standard port.
     */
    private static final String HOST = System.getProperty("mysql.host", "127.0.0.1");
    private static final int PORT = Integer.getInteger("mysql.port", 3306);
    private static final String USER = System.getProperty("mysql.user", "mrlibcore");
    private static final String PASSWORD = System.getProperty("mysql.password", "mrlibcore");

    private StandInServer server;

    @AfterEach
    void stop() {
        // Runs after every test, so each test must have set server; disconnecting first closes
        // every registered connection before the server is gone.
        MrLibDatabaseManager.disconnectAll();
        server.stop();
    }

    /** Creates a table, writes two rows with parameters and reads them back both ways. */
    private void roundTrip(MrLibDatabase db, String table) throws Exception {
        db.createTable(table, "name VARCHAR(32) PRIMARY KEY, points INT");
        assertTrue(db.tableExists(table));
        // The apostrophe in the name only survives if the value is bound as a parameter rather
        // than pasted into the SQL; each insert must report exactly one affected row.
        assertEquals(1, db.executeUpdate("INSERT INTO " + table + " (name, points) VALUES (?, ?)", "O'Brien", 7));
        assertEquals(1, db.executeUpdate("INSERT INTO " + table + " (name, points) VALUES (?, ?)", "Steve", 3));
        List<String> rows = new ArrayList<>();
        // The trailing 1 binds the ? placeholder, so both rows pass points > 1, and ORDER BY gives
        // Steve (3) before O'Brien (7); SQLException is rethrown unchecked so a read error fails
        // the test.
        db.executeQuery("SELECT name, points FROM " + table + " WHERE points > ? ORDER BY points", rs -> {
            try {
                while (rs.next()) {
                    rows.add(rs.getString(1) + "=" + rs.getInt(2));
                }
            } catch (java.sql.SQLException e) {
                throw new IllegalStateException(e);
            }
        }, 1);
        // Asserting right after the call requires the callback to have run before executeQuery
        // returned.
        assertEquals(List.of("Steve=3", "O'Brien=7"), rows);
        // executeQuerySync hands the open ResultSet to the caller, so try-with-resources closes it
        // here.
        try (ResultSet rs = db.executeQuerySync("SELECT points FROM " + table + " WHERE name = ?", "O'Brien")) {
            assertTrue(rs.next());
            assertEquals(7, rs.getInt(1));
        }
    }

    @Test
    void sqliteInThePluginFolder(@TempDir Path root) throws Exception {
        server = TestServer.start(root, "http://127.0.0.1:9");
        // The relative path is placed inside MrLibCore's data folder, and the file must exist as
        // soon as registration returns.
        MrLibDatabase db = MrLibDatabaseManager.registerSQLite(MrLibCore.getInstance(), "data/test.db");
        assertTrue(Files.isRegularFile(root.resolve("plugins/MrLibCore/data/test.db")));
        // Registered under the plug-in's name, the database is still found when the name is given
        // in capitals.
        assertSame(db, MrLibDatabaseManager.getDatabase("MRLIBCORE"));
        assertFalse(db.tableExists("scores"));
        roundTrip(db, "scores");

        // Steve is already a primary key, so the insert fails; executeUpdate reports that as -1
        // with a console line instead of throwing.
        assertEquals(-1, db.executeUpdate("INSERT INTO scores (name, points) VALUES (?, ?)", "Steve", 1));
        assertTrue(server.getConsoleLog().stream().anyMatch(l -> l.startsWith("[MrLibCore] Database update failed: ")));
        MrLibDatabaseManager.unregister("MrLibCore");
        assertFalse(db.isConnected());
        assertNull(MrLibDatabaseManager.getDatabase("MrLibCore"));
    }

    @Test
    void mysqlOnTheLocalServer(@TempDir Path root) throws Exception {
        server = TestServer.start(root, "http://127.0.0.1:9");
        // A wrong password makes registerMySQL return null and log the failure rather than throw.
        assertNull(MrLibDatabaseManager.registerMySQL("Wrong", HOST, PORT, "mrlibcore_test", USER, PASSWORD + "x"));
        assertTrue(server.getConsoleLog().stream().anyMatch(l -> l.startsWith("[MrLibCore] Database connection failed: ")));

        MrLibDatabase db = MrLibDatabaseManager.registerMySQL("MrLibClient", HOST, PORT, "mrlibcore_test", USER, PASSWORD);
        assertTrue(db.isConnected());
        // Dropping both before and in finally keeps a table left by an earlier failed run from
        // breaking createTable and the inserts.
        db.executeUpdate("DROP TABLE IF EXISTS mrlib_scores");
        try {
            roundTrip(db, "mrlib_scores");
        } finally {
            db.executeUpdate("DROP TABLE IF EXISTS mrlib_scores");
        }
    }
}
