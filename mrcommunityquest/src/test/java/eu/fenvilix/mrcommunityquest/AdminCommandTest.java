/*
 * Drives the /mqc admin command and the /cq player command through a server started in a temporary
 * folder. Each run is checked against the chat lines players receive, the console log, and the
 * console commands that pay rewards. Replies are compared as whole lines, so any change to message
 * wording, the plugin prefix or a quest name in the bundled quests.yml breaks these checks. Each
 * test stops its server in a finally block, so a failed assertion still shuts it down.
 */
package eu.fenvilix.mrcommunityquest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.server.StandInPlayer;
import standin.server.StandInServer;

/** Job 2: /mqc start, end, reload, help, /cq help, tab completion, and their error replies. */
class AdminCommandTest {

    @Test
    void startEndReloadHelpAndTabCompletion(@TempDir Path root) throws Exception {
        StandInServer server = TestServer.startQuiet(root);
        try {
            StandInPlayer steve = server.join("Steve");
            // Only Steve is made op and he sends every mqc command, while Alex just receives the
            // broadcast versions of the same events.
            steve.setOp(true);
            StandInPlayer alex = server.join("Alex");

            server.dispatchCommand(steve, "mqc start 1");
            assertHas(steve.getReceived(), "chat: [MrCommunityQuest] Quest Stone Breakers (1) started for 60 minutes.");
            assertHas(alex.getReceived(),
                    "chat: [MrCommunityQuest] A new community quest has started: Stone Breakers (60 minutes). Use /cq to see it!");

            // Steve breaks two stone and Alex one before mqc end pays out. The expected console
            // lines give Steve 5 diamonds and Alex 3, and give both players 16 bread.
            steve.breakBlock(Material.STONE);
            steve.breakBlock(Material.STONE);
            alex.breakBlock(Material.STONE);
            server.dispatchCommand(steve, "mqc end 1");
            assertHas(steve.getReceived(), "chat: [MrCommunityQuest] Quest Stone Breakers (1) ended and rewards were handed out.");
            assertHas(alex.getReceived(), "chat: [MrCommunityQuest] Community quest Stone Breakers has been ended.");
            List<String> console = server.getConsoleLog();
            for (String reward : List.of("give Steve diamond 5", "give Alex diamond 3", "give Steve bread 16", "give Alex bread 16")) {
                assertHas(console, "[console] ran: " + reward);
            }

            // Reload reads the edited quests.yml.
            Path quests = root.resolve("plugins/MrCommunityQuest/quests.yml");
            // The quest is renamed in the file on disk and then reloaded, so the new name can only
            // come from rereading quests.yml. mqc start 1 succeeds again because the mqc end above
            // left quest 1 inactive.
            Files.writeString(quests, Files.readString(quests).replace("Stone Breakers", "Rock Breakers"));
            server.dispatchCommand(steve, "mqc reload");
            assertHas(steve.getReceived(), "chat: [MrCommunityQuest] Configuration reloaded.");
            server.dispatchCommand(steve, "mqc start 1");
            assertHas(alex.getReceived(),
                    "chat: [MrCommunityQuest] A new community quest has started: Rock Breakers (60 minutes). Use /cq to see it!");

            server.dispatchCommand(alex, "cq help");
            assertHas(alex.getReceived(), "chat: ---------- MrCommunityQuest v1.0.5 (1/1) ----------");

            CommandSender cons = server.getConsoleSender();
            // Sent from the console: "mqc start" lacks an id, 99 is unknown, 1 is still running
            // from the restart above, and 2 was never started. That leaves "mqc help" and bare
            // "cq" as the two player-only replies counted below.
            for (String line : List.of("mqc start", "mqc start 99", "mqc start 1", "mqc end 2", "mqc help", "cq")) {
                server.dispatchCommand(cons, line);
            }
            console = server.getConsoleLog();
            assertHas(console, "[MrCommunityQuest] Invalid command or argument. Use /mqc help or /cq help.");
            assertHas(console, "[MrCommunityQuest] Quest 99 does not exist.");
            assertHas(console, "[MrCommunityQuest] Quest 1 is already active.");
            assertHas(console, "[MrCommunityQuest] Quest 2 is not active.");
            assertEquals(2, console.stream()
                    .filter("[MrCommunityQuest] This command can only be executed by players."::equals).count());

            // There are 23 suggestions after "mqc end ", matching the 23 quests the
            // %mrcommunityquests_quests% placeholder reports elsewhere. "cquest" completes the
            // same donate subcommands as "cq".
            assertEquals(List.of("start"), server.tabComplete(steve, "mqc st"));
            assertEquals(23, server.tabComplete(steve, "mqc end ").size());
            assertEquals(List.of("donate", "donateexp", "donatelevel", "donateitem"), server.tabComplete(alex, "cquest d"));
            assertEquals(List.of("hand", "all"), server.tabComplete(alex, "cq donateitem "));
            assertEquals(List.of("1"), server.tabComplete(alex, "cq donate "));
        } finally {
            server.stop();
        }
    }

    @Test
    void startTakesAnOptionalDurationInSeconds(@TempDir Path root) throws Exception {
        // "soon" is not a number, so the start is refused and the active count stays at 0. A
        // numeric 120 is read as seconds and announced as 2 minutes, and timetoend_1 reads 1
        // straight after the start.
        StandInServer server = TestServer.startQuiet(root);
        try {
            StandInPlayer steve = server.join("Steve");
            CommandSender cons = server.getConsoleSender();
            server.dispatchCommand(cons, "mqc start 2 soon");
            assertHas(server.getConsoleLog(), "[MrCommunityQuest] Invalid command or argument. Use /mqc help or /cq help.");
            assertEquals("0", PlaceholderAPI.setPlaceholders(steve, "%mrcommunityquests_active_quests%"));

            server.dispatchCommand(cons, "mqc start 2 120");
            assertHas(steve.getReceived(),
                    "chat: [MrCommunityQuest] A new community quest has started: Master Builders (2 minutes). Use /cq to see it!");
            assertEquals("1", PlaceholderAPI.setPlaceholders(steve, "%mrcommunityquests_active_quest_timetoend_1%"));
        } finally {
            server.stop();
        }
    }

    /**
     * The check uses exact whole-line equality through List.contains, so a partial match fails.
     * The failure message prints every received line to show what arrived instead.
     */
    private static void assertHas(List<String> lines, String line) {
        assertTrue(lines.contains(line), "missing: " + line + "\n" + String.join("\n", lines));
    }
}
