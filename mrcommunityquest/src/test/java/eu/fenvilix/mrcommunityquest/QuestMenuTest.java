/*
 * Runs MrCommunityQuest in a test server and checks the quest menu from a player's received-line
 * log. With no quest active, /cq only sends a chat line. After quest 1 is started and stone is
 * broken, /cquest opens a 27-slot menu with border panes and one quest item whose lore carries
 * progress, time left, a ten-rank board and the viewer's own rank. Clicks are then checked to be
 * cancelled both inside and outside the menu.
 */
package eu.fenvilix.mrcommunityquest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.server.StandInPlayer;
import standin.server.StandInServer;

/** Job 3: /cq and /cquest open the quest menu; clicks in it are cancelled. */
class QuestMenuTest {

    @Test
    void menuListsActiveQuestsWithTheirPlaceholdersAndCancelsClicks(@TempDir Path root) throws Exception {
        StandInServer server = TestServer.startQuiet(root);
        try {
            StandInPlayer steve = server.join("Steve");
            StandInPlayer alex = server.join("Alex");
            open(server, alex, "cq");
            // With nothing active, no inventory opens and exactly this one chat line arrives.
            assertEquals(List.of("chat: There are no active community quests right now."), alex.getReceived());

            server.dispatchCommand(server.getConsoleSender(), "mqc start 1");
            for (int i = 0; i < 3; i++) {
                steve.breakBlock(Material.STONE);
            }
            alex.breakBlock(Material.STONE);
            // Clearing here makes the menu's open line the first received entry.
            alex.clearReceived();
            open(server, alex, "cquest");

            List<String> got = alex.getReceived();
            assertEquals("inventory: open Community Quests (27)", got.get(0), String.join("\n", got));
            for (int slot : new int[] {0, 9, 17, 26}) {
                assertTrue(got.contains("inventory: slot " + slot + ": BLACK_STAINED_GLASS_PANE x1 name= "), "slot " + slot);
            }
            String quest = got.stream().filter(l -> l.startsWith("inventory: slot 10: DIAMOND_PICKAXE x1 name=Stone Breakers lore=["))
                    .findFirst().orElseThrow();
            // Steve's 3 breaks and Alex's 1 give 4 of 100. String.format uses the JVM default
            // locale, so the expected decimal separator is not fixed to a dot.
            assertTrue(quest.contains("Progress: 4/100 (" + String.format("%.1f", 4.0) + "%)"), quest);
            // 3600 down to 3590 seconds are accepted, leaving room for a few seconds to pass
            // between the start and the menu build.
            assertTrue(quest.matches(".*Time left: (3600|359\\d)s.*"), quest);
            // Ranks with no player are filled as "None - 0" up to rank 10, and Alex with 1 break
            // is second.
            for (String part : List.of("1. Steve - 3", "2. Alex - 1", "3. None - 0", "10. None - 0", "Your position: #2 (1)")) {
                assertTrue(quest.contains(part), part + " in " + quest);
            }
            // 22 = 1 open line + 20 pane slots + 1 quest item.
            assertEquals(22, got.size(), "the open line, 20 decorations and one quest");

            assertTrue(alex.click(10).isCancelled());
            // Slot 30 lies past the 27 menu slots, in the player's own inventory, and is cancelled
            // as well.
            assertTrue(alex.click(30).isCancelled());
        } finally {
            server.stop();
        }
    }

    /** The menu is prepared off the main thread and opened in the next tick. */
    private static void open(StandInServer server, StandInPlayer player, String command) {
        server.dispatchCommand(player, command);
        // Waiting for the async work before ticking makes the prepared menu ready to be opened on
        // that tick.
        server.awaitAsync();
        server.tick(1);
    }
}
