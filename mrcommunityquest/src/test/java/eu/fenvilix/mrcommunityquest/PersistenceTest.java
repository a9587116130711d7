/*
 * Runs a server, changes quest progress and player settings, stops it, and reads the YAML files
 * directly. It then restarts on the same folder to check that the plugin reads the same state
 * back. The second test blocks one player-data file with a directory and expects the write failure
 * to be logged.
 */
package eu.fenvilix.mrcommunityquest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.fenvilix.mrcommunityquest.data.PlayerSettings;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.server.StandInPlayer;
import standin.server.StandInServer;

/** quest_progress.yml, data/<uuid>.yml and settings/<uuid>.yml are saved and read back after a restart. */
class PersistenceTest {

    @Test
    void progressPlayerDataAndSettingsSurviveARestart(@TempDir Path root) throws Exception {
        UUID steveId = StandInPlayer.uuidOf("Steve");
        File folder = root.resolve("plugins/MrCommunityQuest").toFile();
        StandInServer server = TestServer.startQuiet(root);
        try {
            StandInPlayer steve = server.join("Steve");
            server.dispatchCommand(server.getConsoleSender(), "mqc start 1");
            steve.breakBlock(Material.STONE);
            steve.breakBlock(Material.STONE);
            // These settings changes are made only in memory. The files read after stop show they
            // are written out when the server stops.
            PlayerSettings settings = plugin().getPlayerSettingsManager().getPlayerSettings(steveId);
            settings.setActionBarEnabled(false);
            settings.addCompletedQuest("7");
        } finally {
            server.stop();
        }
        YamlConfiguration progress = YamlConfiguration.loadConfiguration(new File(folder, "quest_progress.yml"));
        assertEquals(2, progress.getInt("quests.1.players." + steveId));
        // end-time is stored in epoch milliseconds, so a live quest's value lies in the future.
        assertTrue(progress.getLong("quests.1.end-time") > System.currentTimeMillis());

        server = TestServer.startQuiet(root);
        try {
            StandInPlayer steve = server.join("Steve");
            // After the restart, quest 1 is active again as active_quest_1 with Steve's 2 breaks.
            assertEquals("Stone Breakers 2", PlaceholderAPI.setPlaceholders(steve,
                    "%mrcommunityquests_active_quest_1% %mrcommunityquests_active_quest_myvalue_1%"));
            // A third break adds to the restored count, so blocks-broken reaches 3 across both
            // runs.
            steve.breakBlock(Material.STONE);
            PlayerSettings settings = plugin().getPlayerSettingsManager().getPlayerSettings(steveId);
            assertFalse(settings.isActionBarEnabled());
            assertTrue(settings.hasCompletedQuest("7"));
            settings.addCompletedQuest("1");
        } finally {
            server.stop();
        }
        YamlConfiguration data = YamlConfiguration.loadConfiguration(new File(folder, "data/" + steveId + ".yml"));
        assertEquals(3, data.getInt("stats.blocks-broken"));
        assertTrue(data.getBoolean("participated"));
        YamlConfiguration stored = YamlConfiguration.loadConfiguration(new File(folder, "settings/" + steveId + ".yml"));
        assertFalse(stored.getBoolean("action-bar-enabled", true));
        // The list holds "7" from the first run and "1" from the second.
        assertEquals(2, stored.getStringList("completed-quests").size());
    }

    @Test
    void aPlayerDataFileThatCannotBeWrittenIsReported(@TempDir Path root) throws Exception {
        // A folder in the file's place makes every write of it fail.
        Files.createDirectories(root.resolve("plugins/MrCommunityQuest/data/" + StandInPlayer.uuidOf("Steve") + ".yml"));
        StandInServer server = TestServer.startQuiet(root);
        try {
            StandInPlayer steve = server.join("Steve");
            server.dispatchCommand(server.getConsoleSender(), "mqc start 1");
            steve.breakBlock(Material.STONE);
        } finally {
            server.stop();
        }
        // Only the start of the message is matched, so whatever follows the file name in the error
        // line is not checked.
        assertTrue(server.getConsoleLog().stream().anyMatch(line -> line.startsWith("[MrCommunityQuest] Error saving player data "
                + StandInPlayer.uuidOf("Steve") + ".yml")), String.join("\n", server.getConsoleLog()));
    }

    private static MrCommunityQuest plugin() {
        return (MrCommunityQuest) Bukkit.getPluginManager().getPlugin("MrCommunityQuest");
    }
}
