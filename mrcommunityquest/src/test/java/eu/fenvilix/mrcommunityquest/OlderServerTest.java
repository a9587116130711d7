/*
 * Loads both plugins on a server that reports version 1.20.6 and checks that the plugin still
 * enables. The three listener getters return null, and a Miner job payment leaves quest 16 at 0.
 */
package eu.fenvilix.mrcommunityquest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.server.StandInPlayer;
import standin.server.StandInServer;

/**
 * On a server reporting 1.20.6 the integration listeners are not made, so MrUltimateJobs events
 * count nothing. A class of its own: VersionDetector reads the version once per JVM.
 */
class OlderServerTest {

    @Test
    void integrationListenersAreAbsentBelow1_21(@TempDir Path root) throws Exception {
        // The update check is pointed at a local address, and MaxActiveQuests 0 keeps the
        // scheduler from starting quests so quest 16 is the only one active.
        TestServer.write(root, "MrLibCore/config.yml", "update-check-url: \"http://127.0.0.1:9/v2\"\n");
        TestServer.write(root, "MrCommunityQuest/config.yml", "MrCommunityQuest:\n  AutoSchedule:\n    MaxActiveQuests: 0\n");
        // The version string passed here is what the server reports to the plugin.
        StandInServer server = StandInServer.start(root.toFile(), "1.20.6", true, true);
        try {
            server.loadPlugins(TestServer.LIB_CLASSES, TestServer.QUEST_CLASSES);
            server.awaitAsync();
            server.tick(1);
            MrCommunityQuest plugin = (MrCommunityQuest) Bukkit.getPluginManager().getPlugin("MrCommunityQuest");
            assertTrue(plugin.isEnabled());
            assertNull(plugin.getMrUltimateShopListener());
            assertNull(plugin.getMrUltimateFishingListener());
            assertNull(plugin.getMrAuctionsBidListener());

            StandInPlayer steve = server.join("Steve");
            server.dispatchCommand(server.getConsoleSender(), "mqc start 16");
            // Without the listeners, a 100 Miner payment to quest 16 counts nothing, so
            // completed_1 stays 0.
            steve.jobMoney("Miner", 100);
            assertEquals("0", PlaceholderAPI.setPlaceholders(steve, "%mrcommunityquests_active_quest_completed_1%"));
        } finally {
            server.stop();
        }
    }
}
