/*
 * Starts the quest plugin with and without MrLibCore. With the library present, the quest plugin
 * must write its four default files, register under its version, answer /cquest and let the
 * scheduler start quests. Without it, the plugin must log an error, stay disabled and write
 * nothing.
 */
package eu.fenvilix.mrcommunityquest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.fenvilix.mrlibcore.MrLibRegisterPlugin;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.server.StandInPlayer;
import standin.server.StandInServer;

/** Job 1: MrCommunityQuest enables after MrLibCore, and refuses to run without it. */
class EnableTest {

    @Test
    void enableWritesFilesRegistersAndStartsTheScheduler(@TempDir Path root) throws Exception {
        // A null config leaves the default settings in place, including an auto-scheduler with
        // MaxActiveQuests of 2.
        StandInServer server = TestServer.start(root, null);
        try {
            Path data = root.resolve("plugins/MrCommunityQuest");
            for (String name : List.of("config.yml", "quests.yml", "gui.yml", "messages.yml")) {
                assertTrue(Files.isRegularFile(data.resolve(name)), name);
            }
            assertEquals("1.0.5", MrLibRegisterPlugin.getPlugin("MrCommunityQuest").getVersion());

            StandInPlayer steve = server.join("Steve");
            assertEquals("0 of 23", PlaceholderAPI.setPlaceholders(steve,
                    "%mrcommunityquests_active_quests% of %mrcommunityquests_quests%"));
            // The reply is checked only after async work has been awaited and one tick has run.
            server.dispatchCommand(steve, "cquest");
            server.awaitAsync();
            server.tick(1);
            assertTrue(steve.getReceived().contains("chat: There are no active community quests right now."),
                    String.join("\n", steve.getReceived()));

            // The auto-scheduler's first run (after 20 ticks) starts MaxActiveQuests = 2 quests.
            server.tick(20);
            assertEquals("2", PlaceholderAPI.setPlaceholders(steve, "%mrcommunityquests_active_quests%"));
            assertEquals(2, steve.getReceived().stream().filter(l -> l.contains("A new community quest has started")).count());
        } finally {
            server.stop();
        }
    }

    @Test
    void withoutMrLibCoreItLogsTheErrorAndDisablesItself(@TempDir Path root) {
        // Only the quest plugin's classes are loaded, so its MrLibCore dependency is missing.
        StandInServer server = StandInServer.start(root.toFile(), true, true);
        try {
            server.loadPlugins(TestServer.QUEST_CLASSES);
            assertFalse(Bukkit.getPluginManager().isPluginEnabled("MrCommunityQuest"));
            assertTrue(server.getConsoleLog().stream().anyMatch(l -> l.contains("MrCommunityQuest requires MrLibCore!")),
                    String.join("\n", server.getConsoleLog()));
            // quests.yml is absent, so the plugin disabled itself before writing any of its files.
            assertFalse(Files.exists(root.resolve("plugins/MrCommunityQuest/quests.yml")));
        } finally {
            server.stop();
        }
    }
}
