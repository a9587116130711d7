/*
 * Tests MrLibMessage's routing of text to chat, title, action bar, sound and inventory close,
 * MrLibColors' hex and gradient conversion, console warnings, MrLibHelper's paged help, and a
 * server started without PlaceholderAPI and Vault. Each test starts its own StandInServer and the
 * @AfterEach hook stops it. What a player got is read from getReceived as "channel: text" strings
 * with color codes removed.
 */
package eu.fenvilix.mrlibcore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import eu.fenvilix.mrlibcore.economy.MrLibVaultManager;
import eu.fenvilix.mrlibcore.gui.MrLibGUI;
import eu.fenvilix.mrlibcore.messages.MrLibMessage;
import eu.fenvilix.mrlibcore.utils.MrLibColors;
import eu.fenvilix.mrlibcore.utils.MrLibConsoleSayer;
import eu.fenvilix.mrlibcore.utils.MrLibHelper;
import standin.server.StandInPlayer;
import standin.server.StandInServer;

/** MrLibMessage's tags, MrLibColors, MrLibConsoleSayer and MrLibHelper's help pages; a server without PlaceholderAPI and Vault. */
class MessagesTest {

    private StandInServer server;

    @AfterEach
    void stop() {
        server.stop();
    }

    @Test
    void eachTagGoesToItsChannel(@TempDir Path root) throws Exception {
        server = TestServer.start(root, "http://127.0.0.1:9");
        StandInPlayer steve = server.join("Steve");
        // The open menu gives (!close!) something to close, and clearReceived drops what joining
        // and opening produced.
        new MrLibGUI("Shop", 1).open(steve);
        steve.clearReceived();

        // Text before the first tag goes to chat; title and subtitle parts are joined into one
        // title sent after the rest; text after (!close!) stays on the action bar; the tag name is
        // matched regardless of case, as (!MESSAGE!) shows.
        new MrLibMessage(MrLibCore.getInstance()).send(steve, "&7Hi %player_name%(!title!)&aYou won(!subtitle!)Well done"
                + "(!actionbar!)&e+5 coins(!sound:entity.player.levelup!)(!close!) still bar(!MESSAGE!)Bye");
        assertEquals(List.of("chat: Hi Steve", "actionbar: +5 coins", "sound: entity.player.levelup",
                "actionbar:  still bar", "chat: Bye", "title: You won | Well done"), steve.getReceived());
        server.tick(1);
        // The close is deferred, so it appears as the seventh entry only after one tick.
        assertEquals("inventory: close", steve.getReceived().get(6), "the close waits for the next tick");
    }

    @Test
    void colorsConsoleAndHelpPages(@TempDir Path root) throws Exception {
        server = TestServer.start(root, "http://127.0.0.1:9");
        // &a becomes §a, while both {#FB0000} and &#00ff00 become the §x form with every hex digit
        // behind its own §, in lower case.
        assertEquals("§aA§x§f§b§0§0§0§0B§x§0§0§f§f§0§0C", MrLibColors.colorize("&aA{#FB0000}B&#00ff00C"));
        // The newline is kept uncolored and not counted, so the three letters step black to white
        // as 000000, 808080 and ffffff.
        assertEquals("§x§0§0§0§0§0§0a§x§8§0§8§0§8§0b\n§x§f§f§f§f§f§fc", MrLibColors.color("ab\nc", Color.BLACK, Color.WHITE));

        // The console line gets the [MrLibCore] prefix and loses its format codes.
        MrLibConsoleSayer.MrSay_Warning("&lCareful");
        assertTrue(server.getConsoleLog().contains("[MrLibCore] Careful"));

        List<MrLibHelper.CommandInfo> commands = new ArrayList<>();
        // Eleven commands make two pages of ten.
        for (int i = 1; i <= 11; i++) {
            commands.add(new MrLibHelper.CommandInfo("/c" + i, "does " + i, "/c" + i + " x"));
        }
        MrLibHelper.registerPluginCommands(MrLibCore.getInstance(), "Client", commands);
        StandInPlayer steve = server.join("Steve");
        MrLibHelper.showPluginHelp(steve, "Client", 1);
        // Page one holds the header plus ten commands of two lines each: 1 + 10 × 2 = 21.
        assertEquals(21, steve.getReceived().size());
        // The version shown is MrLibCore's, since the commands were registered under its instance.
        assertEquals("chat: ---------- Client v1.0.5 (1/2) ----------", steve.getReceived().get(0));
        assertEquals("chat: /c1 - does 1", steve.getReceived().get(1));
        assertEquals("chat:   Example: /c1 x", steve.getReceived().get(2));
        steve.clearReceived();
        // A page past the end shows the last page, here 2 of 2.
        MrLibHelper.showPluginHelp(steve, "Client", 7);
        // A name never registered gets a single notice instead of a page.
        MrLibHelper.showPluginHelp(steve, "Other", 1);
        assertEquals(List.of("chat: ---------- Client v1.0.5 (2/2) ----------", "chat: /c11 - does 11",
                "chat:   Example: /c11 x", "chat: No help available for Other."), steve.getReceived());
    }

    @Test
    void withoutPlaceholderApiOrVault(@TempDir Path root) throws Exception {
        Files.createDirectories(root.resolve("plugins/MrLibCore"));
        // The config is written by hand because TestServer.start always starts with both plug-ins
        // present.
        Files.writeString(root.resolve("plugins/MrLibCore/config.yml"), "update-check-url: \"http://127.0.0.1:9\"\n");
        server = StandInServer.start(root.toFile(), false, false);
        server.loadPlugins(TestServer.LIB_CLASSES);
        StandInPlayer steve = server.join("Steve");
        new MrLibMessage(MrLibCore.getInstance()).send(steve, "&aHi %player_name%");
        // Without PlaceholderAPI the placeholder stays as written, while the color code is still
        // removed.
        assertEquals(List.of("chat: Hi %player_name%"), steve.getReceived());
        assertFalse(server.getConsoleLog().contains("[MrLibCore] PlaceholderAPI expansion registered!"));
        assertFalse(MrLibVaultManager.getInstance().hasEconomy());
    }
}
