package eu.fenvilix.mrlibcore.database;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * A database in one SQLite file. The file and its folder are created on connect.
 */
public class MrLibSQLite extends MrLibJdbcDatabase {

    private final File file;

    public MrLibSQLite(File file) {
        this.file = file;
    }

    @Override
    protected Connection openConnection() throws SQLException {
        File folder = file.getAbsoluteFile().getParentFile();
        if (folder != null) {
            folder.mkdirs();
        }
        return DriverManager.getConnection("jdbc:sqlite:" + file.getAbsolutePath());
    }
}
