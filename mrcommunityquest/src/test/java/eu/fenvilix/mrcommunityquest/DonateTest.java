/*
 * Exercises the four donation commands against quests 10 to 13, checking the reply to each command
 * and what is taken from the player. Refusals must take nothing and must not also produce a
 * success line, which the expect helper enforces. At the end, the quest tracker must hold exactly
 * the accepted amounts. A second test loads the plugins by hand and expects money donations to be
 * refused for lack of an economy.
 */
package eu.fenvilix.mrcommunityquest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.fenvilix.mrcommunityquest.quests.QuestTracker;

import java.nio.file.Path;
import java.util.List;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.server.StandInPlayer;
import standin.server.StandInServer;

/** Job 4: money (Vault), experience, level and item donations, with their refusals. */
class DonateTest {

    private static final String NOT_ACTIVE = "chat: [MrCommunityQuest] No matching donation quest is active.";
    private static final String INVALID = "chat: [MrCommunityQuest] Invalid command or argument. Use /mqc help or /cq help.";
    private static final String NOT_ENOUGH = "chat: You do not have enough to donate that amount.";

    @Test
    void donationsTakeFromThePlayerAndCountOnlyWhenAccepted(@TempDir Path root) throws Exception {
        StandInServer server = TestServer.startQuiet(root);
        try {
            StandInPlayer steve = server.join("Steve");
            // The starting stock is 500 money and 100 experience points, which sets the limits the
            // refusals below test.
            server.getEconomy().depositPlayer("Steve", 500);
            steve.giveExp(100);

            expect(server, steve, "cq donate 100", NOT_ACTIVE);
            // Until these quests start, even a valid money donation finds no matching quest.
            for (String id : List.of("10", "11", "12", "13")) {
                server.dispatchCommand(server.getConsoleSender(), "mqc start " + id);
            }

            expect(server, steve, "cq donate abc", INVALID);
            expect(server, steve, "cq donate -5", INVALID);
            // 1000 is more than the 500 balance. "abc" and "-5" are refused earlier, as invalid
            // arguments.
            expect(server, steve, "cq donate 1000", NOT_ENOUGH);
            // The first argument picks quest 10 and the second is the amount, leaving 500 - 200 =
            // 300.
            expect(server, steve, "cq donate 10 200", "chat: [MrCommunityQuest] You donated 200.0 to the community quest.");
            assertEquals(300.0, server.getEconomy().getBalance("Steve"));

            expect(server, steve, "cq donateexp 500", NOT_ENOUGH);
            expect(server, steve, "cq donateexp 2.5", INVALID);
            // 100 - 40 = 60 points left. "2.5" is refused because experience is donated in whole
            // points.
            expect(server, steve, "cq donateexp 40", "chat: [MrCommunityQuest] You donated 40 experience points to the community quest.");
            assertEquals(60, steve.getTotalExperience());

            // With level 3, donating 5 is too many and 0 is invalid. Donating 2 to quest 12 leaves
            // level 1.
            steve.setLevel(3);
            expect(server, steve, "cq donatelevel 5", NOT_ENOUGH);
            expect(server, steve, "cq donatelevel 0", INVALID);
            expect(server, steve, "cq donatelevel 12 2", "chat: [MrCommunityQuest] You donated 2 levels to the community quest.");
            assertEquals(1, steve.getLevel());
            // Levels given away leave the lifetime total at 60; Steve holds 12 points now.
            expect(server, steve, "cq donateexp 13", NOT_ENOUGH);

            // Nothing is held yet, so "hand" has no item to take.
            expect(server, steve, "cq donateitem hand", "chat: You are not holding an item.");
            steve.give(Material.DIRT, 5);
            // Dirt in the hand is refused because quest 13 accepts only cobblestone.
            expect(server, steve, "cq donateitem hand 13", "chat: This quest only accepts COBBLESTONE.");
            steve.give(Material.COBBLESTONE, 20);
            // "all" takes every cobblestone stack but leaves the dirt in the main hand untouched.
            // A second "all" then finds nothing to give.
            expect(server, steve, "cq donateitem all", "chat: You donated 20x COBBLESTONE to the community quest.");
            assertFalse(steve.getInventory().contains(Material.COBBLESTONE));
            assertEquals(Material.DIRT, steve.getInventory().getItemInMainHand().getType());
            expect(server, steve, "cq donateitem all", "chat: You have no items this quest accepts.");

            // The tracker stores whole numbers, so the 200 money donation is recorded as the
            // integer 200.
            QuestTracker tracker = MrCommunityQuest.getInstance().getQuestManager().getQuestTracker();
            assertEquals(List.of(200, 40, 2, 20), List.of("10", "11", "12", "13").stream()
                    .map(id -> tracker.getPlayerProgress(id, steve.getUniqueId())).toList());
        } finally {
            server.stop();
        }
    }

    @Test
    void moneyDonationWithoutAnEconomyIsRefused(@TempDir Path root) throws Exception {
        // The library's update check is pointed at a local address, and MaxActiveQuests 0 stops
        // the scheduler from starting quests on its own.
        TestServer.write(root, "MrLibCore/config.yml", "update-check-url: \"http://127.0.0.1:9/v2\"\n");
        TestServer.write(root, "MrCommunityQuest/config.yml", "MrCommunityQuest:\n  AutoSchedule:\n    MaxActiveQuests: 0\n");
        StandInServer server = StandInServer.start(root.toFile(), true, false);
        try {
            // The plugins are loaded by hand instead of through TestServer.startQuiet, and the
            // money donation is then refused because no economy is available.
            server.loadPlugins(TestServer.LIB_CLASSES, TestServer.QUEST_CLASSES);
            server.awaitAsync();
            StandInPlayer steve = server.join("Steve");
            server.dispatchCommand(server.getConsoleSender(), "mqc start 10");
            expect(server, steve, "cq donate 5", "chat: No economy is available, money donations are disabled.");
        } finally {
            server.stop();
        }
    }

    /** Runs the command; the player gets the line and no success report unless the line is one. */
    private static void expect(StandInServer server, StandInPlayer player, String command, String line) {
        // Earlier replies are cleared so the checks below see only this command's output.
        player.clearReceived();
        server.dispatchCommand(player, command);
        List<String> got = player.getReceived();
        assertTrue(got.contains(line), command + " -> " + got);
        // When the expected line is a refusal, no "You donated" line may appear alongside it.
        if (!line.contains("You donated")) {
            assertTrue(got.stream().noneMatch(l -> l.contains("You donated")), command + " -> " + got);
        }
    }
}
