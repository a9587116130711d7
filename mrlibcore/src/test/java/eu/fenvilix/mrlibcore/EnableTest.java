/*
 * Checks a full enable and disable of MrLibCore. A local HttpServer answers the version request
 * with a two-entry JSON list, and the server starts with its update URL aimed at it; the console
 * must then show the Vault hook, the forced entity hologram provider, the PlaceholderAPI
 * expansion, the newest version, the last logo line and the enable message. A joined player then
 * exercises placeholders and a GUI, the plug-in is re-enabled without its config.yml, holograms
 * are spawned by command, and stopping the server must remove them.
 */
package eu.fenvilix.mrlibcore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.sun.net.httpserver.HttpServer;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.entity.TextDisplay;
import org.bukkit.plugin.PluginManager;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import eu.fenvilix.mrlibcore.economy.MrLibVaultManager;
import eu.fenvilix.mrlibcore.gui.MrLibGUI;
import eu.fenvilix.mrlibcore.utils.MrLibColors;
import standin.server.StandInPlayer;
import standin.server.StandInServer;

/** MrLibCore's enable (hooks, expansion, update check, logo, default config) and disable (holograms removed). */
class EnableTest {

    @Test
    void enableHooksEverythingAndDisableRemovesHolograms(@TempDir Path root) throws Exception {
        // Port 0 lets the system pick a free port, read back through getAddress when building the
        // update URL.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/v2/project/mrlibcore/version", exchange -> {
            // The plug-in reports the first entry, 2.0.0, as latest; 1.0.5 is the running version,
            // as the placeholder check below shows.
            byte[] body = "[{\"version_number\":\"2.0.0\"},{\"version_number\":\"1.0.5\"}]".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
        // With this base the plug-in's request path becomes /v2/project/mrlibcore/version, the
        // context registered above.
        StandInServer server = TestServer.start(root, "http://127.0.0.1:" + http.getAddress().getPort() + "/v2");
        try {
            List<String> log = server.getConsoleLog();
            // Passing the joined log as the message prints every console line if the assertion
            // fails.
            assertTrue(log.contains("[MrLibCore] Vault economy hooked: StandInEconomy"), String.join("\n", log));
            assertTrue(log.contains("[MrLibCore] Hologram support enabled: MrLibCore Entity (forced)"));
            assertTrue(log.contains("[MrLibCore] PlaceholderAPI expansion registered!"));
            assertTrue(log.contains("[MrLibCore] Latest version available: 2.0.0"));
            assertTrue(log.contains("[MrLibCore] |__/     |__/|__/      |________/|__/|_______/"));
            assertTrue(log.contains("[MrLibCore] MrLibCore enabled!"));
            assertTrue(MrLibVaultManager.getInstance().hasEconomy());

            StandInPlayer steve = server.join("Steve");
            // %mrlibcore_version% is resolved by the expansion whose registration was just
            // checked.
            assertEquals("Steve runs 1.0.5", PlaceholderAPI.setPlaceholders(steve, "%player_name% runs %mrlibcore_version%"));
            // Given a player, colorize also resolves placeholders, not only color codes.
            assertEquals("Steve", MrLibColors.colorize("%player_name%", steve));
            MrLibGUI gui = new MrLibGUI("&aMenu", 1);
            gui.open(steve);
            // Clicking slot 0 of a MrLib menu must come back cancelled.
            assertTrue(steve.click(0).isCancelled(), "the GUI listener cancels clicks in MrLib menus");
            steve.closeInventory();

            // Disabled and enabled again without its config.yml: the jar's copy is written.
            Path config = root.resolve("plugins/MrLibCore/config.yml");
            PluginManager plugins = Bukkit.getPluginManager();
            plugins.disablePlugin(MrLibCore.getInstance());
            Files.delete(config);
            plugins.enablePlugin(MrLibCore.getInstance());
            // Lets the background work started by the new enable finish before the rewritten file
            // is read.
            server.awaitAsync();
            // TestServer wrote only the update URL, so an empty hologram-provider entry proves the
            // default config was copied from the jar.
            assertTrue(Files.readString(config).contains("hologram-provider: \"\""));

            steve.setOp(true);
            // Operator status is needed for the command, which spawns three text displays in the
            // player's world.
            server.dispatchCommand(steve, "mrlibcore holo");
            World world = steve.getWorld();
            assertEquals(3, world.getEntities().stream().filter(e -> e instanceof TextDisplay).count());
            // Stopping inside the try disables MrLibCore, whose disable removes every hologram
            // display, and produces the disabled message checked below.
            server.stop();
            assertFalse(world.getEntities().stream().anyMatch(e -> e instanceof TextDisplay), "disable removes holograms");
            assertTrue(server.getConsoleLog().contains("[MrLibCore] MrLibCore disabled!"));
        } finally {
            server.stop();
            // A delay of 0 closes the HTTP server at once.
            http.stop(0);
        }
    }
}
