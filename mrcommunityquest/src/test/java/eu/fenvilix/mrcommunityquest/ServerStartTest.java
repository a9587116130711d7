/*
 * Starts both plug-ins with the jar's own quest config and checks that each reports as enabled. An
 * op player then runs /mrlibcore and /mqc help, and the joined replies must name holostats and
 * /mqc start.
 */
package eu.fenvilix.mrcommunityquest;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.server.StandInPlayer;
import standin.server.StandInServer;

/** Both plug-ins start in the stand-in server as the console starts them, and answer commands. */
class ServerStartTest {

    @Test
    void bothPluginsEnableAndAnswerTheirCommands(@TempDir Path root) throws Exception {
        // Passing null keeps the jar's config.yml for MrCommunityQuest.
        StandInServer server = TestServer.start(root, null);
        try {
            assertTrue(Bukkit.getPluginManager().isPluginEnabled("MrLibCore"));
            assertTrue(Bukkit.getPluginManager().isPluginEnabled("MrCommunityQuest"));

            StandInPlayer steve = server.join("Steve");
            // Op gives the permission the /mrlibcore admin command checks. CommandTest shows a
            // player without it getting a permission message.
            steve.setOp(true);
            server.dispatchCommand(steve, "mrlibcore");
            server.dispatchCommand(steve, "mqc help");
            String received = String.join("\n", steve.getReceived());
            assertTrue(received.contains("holostats"), received);
            assertTrue(received.contains("/mqc start"), received);
        } finally {
            server.stop();
        }
    }
}
