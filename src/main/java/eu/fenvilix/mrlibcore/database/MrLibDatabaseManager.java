/*
 * Keeps one database per plugin in a static map keyed by the lowercased plugin name, so lookups
 * ignore case. Each register method builds a MySQL or SQLite backend, replaces any earlier entry
 * under that name, stores the new one and then connects it. The backend is returned only if the
 * connection succeeds. unregister and disconnectAll remove entries and disconnect them.
 */
package eu.fenvilix.mrlibcore.database;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.plugin.java.JavaPlugin;

public class MrLibDatabaseManager {

    private static final Map<String, MrLibDatabase> databases = new HashMap<>();

    public static MrLibDatabase registerMySQL(String pluginName, String host, int port, String database, String username, String password) {
        MrLibMySQL mysql = new MrLibMySQL(host, port, database, username, password);
        // Stored before connecting, so a failed connect still leaves the entry registered while
        // null is returned. A database registered earlier under the name is disconnected first.
        unregister(pluginName);
        databases.put(pluginName.toLowerCase(), mysql);
        
        if (mysql.connect()) {
            return mysql;
        }
        return null;
    }

    public static MrLibDatabase registerSQLite(JavaPlugin plugin, String fileName) {
        // The SQLite file lives in the plugin's data folder, so a fileName of "data.db" gives
        // <dataFolder>/data.db, and the entry is keyed by the plugin's own name.
        File dbFile = new File(plugin.getDataFolder(), fileName);
        MrLibSQLite sqlite = new MrLibSQLite(dbFile);
        unregister(plugin.getName());
        databases.put(plugin.getName().toLowerCase(), sqlite);
        
        if (sqlite.connect()) {
            return sqlite;
        }
        return null;
    }

    public static MrLibDatabase getDatabase(String pluginName) {
        // Returns null when nothing is registered under the name; "MyPlugin" and "myplugin" reach
        // the same entry.
        return databases.get(pluginName.toLowerCase());
    }

    public static void unregister(String pluginName) {
        MrLibDatabase db = databases.remove(pluginName.toLowerCase());
        if (db != null) {
            db.disconnect();
        }
    }

    public static void disconnectAll() {
        // Every connection is disconnected before the map is cleared, so none is left open with no
        // way to reach it.
        databases.values().forEach(MrLibDatabase::disconnect);
        databases.clear();
    }
}
