/*
 * Covers how quests end: reaching their amount, running out of time, and the auto-scheduler
 * topping up the active list. Ticks drive the scheduled tasks. A quest_progress.yml written before
 * startup makes a quest look as if it was already running before a restart. Results are read from
 * reward commands in the console log, chat broadcasts and placeholder values. The started helper
 * counts the start broadcasts one player has received.
 */
package eu.fenvilix.mrcommunityquest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.server.StandInPlayer;
import standin.server.StandInServer;

/** Quests end through the auto-scheduler: rewards as console commands, reset, broadcasts, progress messages. */
class CompletionTest {

    private static final String PREFIX = "chat: [MrCommunityQuest] ";

    @Test
    void completedQuestPaysRewardsResetsAndIsAnnouncedAsCompleted(@TempDir Path root) throws Exception {
        StandInServer server = TestServer.startQuiet(root);
        try {
            StandInPlayer steve = server.join("Steve");
            StandInPlayer alex = server.join("Alex");
            // Arcane Smiths: 10 diamond swords enchanted; progress messages every 10%.
            server.dispatchCommand(server.getConsoleSender(), "mqc start 9");
            // Steve's 6 enchants and Alex's 4 reach the required 10. The 50% message fired at a
            // total of 5, when all five were Steve's, which is why Alex sees himself at #2 with 0.
            for (int i = 0; i < 6; i++) {
                steve.enchant(Material.DIAMOND_SWORD);
            }
            for (int i = 0; i < 4; i++) {
                alex.enchant(Material.DIAMOND_SWORD);
            }
            List<String> received = alex.getReceived();
            assertTrue(received.contains(PREFIX + "Arcane Smiths is at 50% (5/10)."), String.join("\n", received));
            assertTrue(received.contains("chat: Leader: Steve (5) | Your position: #2 (0)"), String.join("\n", received));

            // The scheduler's first check (tick 20) finds the quest completed.
            server.tick(20);
            // The rewards match those for ending Stone Breakers by command, with Steve first and
            // Alex second.
            List<String> log = server.getConsoleLog();
            assertTrue(log.containsAll(List.of("[console] ran: give Steve diamond 5", "[console] ran: give Alex diamond 3",
                    "[console] ran: give Steve bread 16", "[console] ran: give Alex bread 16")), String.join("\n", log));
            assertTrue(steve.getReceived().contains(PREFIX + "Community quest Arcane Smiths has been completed! Rewards were handed out."),
                    String.join("\n", steve.getReceived()));
            // A completed quest is removed from the active list, so the count drops to 0.
            assertEquals("0", PlaceholderAPI.setPlaceholders(steve, "%mrcommunityquests_active_quests%"));

            // After a restart, quest 9 reads 0 completed instead of the earlier 10, so progress
            // was reset when the quest completed.
            server.dispatchCommand(server.getConsoleSender(), "mqc start 9");
            assertEquals("0", PlaceholderAPI.setPlaceholders(steve, "%mrcommunityquests_active_quest_completed_1%"));
        } finally {
            server.stop();
        }
    }

    @Test
    void schedulerFillsUpToMaxActiveQuestsAndEndsAnExpiredQuest(@TempDir Path root) throws Exception {
        // Arcane Smiths was started before the restart and ends 1.5 seconds from now.
        long end = System.currentTimeMillis() + 1500;
        // The saved state makes quest 9 active with Steve at 3 and an end-time 1.5 s ahead. With
        // MaxActiveQuests at 2, the first scheduler run starts just one more quest, so active
        // reads 2 while Steve has seen only one start broadcast.
        TestServer.write(root, "MrCommunityQuest/quest_progress.yml", "quests:\n  '9':\n    end-time: " + end
                + "\n    players:\n      " + StandInPlayer.uuidOf("Steve") + ": 3\n");
        StandInServer server = TestServer.start(root, "MrCommunityQuest:\n  AutoSchedule:\n    Enabled: true\n    MaxActiveQuests: 2\n");
        try {
            StandInPlayer steve = server.join("Steve");
            server.tick(20);
            assertEquals("2", PlaceholderAPI.setPlaceholders(steve, "%mrcommunityquests_active_quests%"));
            assertEquals(1, started(steve));

            // Expiry is judged against the wall clock in end-time, not against ticks, so the test
            // sleeps past end-time plus 50 ms. Only then do the ticks let the next check end the
            // quest. The quest pays out even though Steve reached only 3, and the scheduler
            // refills the freed slot, which gives a second start broadcast.
            Thread.sleep(Math.max(0, end - System.currentTimeMillis()) + 50);
            server.tick(600);
            assertTrue(server.getConsoleLog().contains("[console] ran: give Steve diamond 5"), String.join("\n", server.getConsoleLog()));
            assertTrue(steve.getReceived().contains(PREFIX + "Community quest Arcane Smiths has expired."),
                    String.join("\n", steve.getReceived()));
            assertEquals("2", PlaceholderAPI.setPlaceholders(steve, "%mrcommunityquests_active_quests%"));
            assertEquals(2, started(steve));
        } finally {
            server.stop();
        }
    }

    @Test
    void schedulerStartsNoSecondShopQuest(@TempDir Path root) throws Exception {
        StandInServer server = TestServer.start(root, "MrCommunityQuest:\n  AutoSchedule:\n    Enabled: true\n    MaxActiveQuests: 30\n");
        try {
            StandInPlayer steve = server.join("Steve");
            // Quest 18 is started first. With a cap of 30, above the 23 quests, the scheduler
            // starts everything except the other shop quest, leaving 22 active.
            server.dispatchCommand(server.getConsoleSender(), "mqc start 18");
            server.tick(20);
            // All 23 quests but Market Traders, the other MRULTIMATESHOP quest.
            assertEquals("22", PlaceholderAPI.setPlaceholders(steve, "%mrcommunityquests_active_quests%"));
            assertTrue(steve.getReceived().stream().noneMatch(line -> line.contains("Market Traders")));
        } finally {
            server.stop();
        }
    }

    @Test
    void schedulerRunsEachQuestOnceBeforeAnyRepeats(@TempDir Path root) throws Exception {
        // Eight quests q1 to q8 are built, each completed by breaking one stone.
        StringBuilder quests = new StringBuilder("MrCommunityQuest:\n  Quests:\n");
        for (int i = 1; i <= 8; i++) {
            quests.append("    q").append(i).append(":\n      Quest:\n        QuestName: Q").append(i)
                    .append("\n        Type: BREAK\n        Item-Or-Mob: STONE\n        Amount: 1\n");
        }
        TestServer.write(root, "MrCommunityQuest/quests.yml", quests.toString());
        StandInServer server = TestServer.start(root, "MrCommunityQuest:\n  AutoSchedule:\n    Enabled: true\n    MaxActiveQuests: 1\n");
        try {
            StandInPlayer steve = server.join("Steve");
            server.tick(20);
            // Each stone completes the running quest; a check ends it and the next starts another.
            for (int i = 0; i < 7; i++) {
                // Each break completes the running quest, and 1200 ticks give the scheduler time
                // to end it and start another. The first start plus seven more makes 8. distinct()
                // collapses a repeated quest's identical line, so a count of 8 proves no quest ran
                // twice.
                steve.breakBlock(Material.STONE);
                server.tick(1200);
            }
            assertEquals(8, steve.getReceived().stream().filter(line -> line.contains("A new community quest has started")).distinct().count(),
                    String.join("\n", steve.getReceived()));
        } finally {
            server.stop();
        }
    }

    @Test
    void timedPassGivesEachPlayerTheirOwnPlace(@TempDir Path root) throws Exception {
        // Arcane Smiths is at 10% (Steve 1) when the server starts, nothing announced yet.
        TestServer.write(root, "MrCommunityQuest/quest_progress.yml", "quests:\n  '9':\n    end-time: "
                + (System.currentTimeMillis() + 3_600_000) + "\n    players:\n      " + StandInPlayer.uuidOf("Steve") + ": 1\n");
        // Steve starts at 1 of Arcane Smiths' 10. The run at tick 20 sends each player a line with
        // the shared leader and that player's own position and value.
        StandInServer server = TestServer.startQuiet(root);
        try {
            StandInPlayer steve = server.join("Steve");
            StandInPlayer alex = server.join("Alex");
            server.tick(20);
            assertTrue(steve.getReceived().contains("chat: Leader: Steve (1) | Your position: #1 (1)"), String.join("\n", steve.getReceived()));
            assertTrue(alex.getReceived().contains("chat: Leader: Steve (1) | Your position: #2 (0)"), String.join("\n", alex.getReceived()));
        } finally {
            server.stop();
        }
    }

    /**
     * Counts the start broadcasts in everything the player has received since joining.
     */
    private static long started(StandInPlayer player) {
        return player.getReceived().stream().filter(line -> line.contains("A new community quest has started")).count();
    }
}
