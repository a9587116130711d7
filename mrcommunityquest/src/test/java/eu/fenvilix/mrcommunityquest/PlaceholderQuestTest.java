/*
 * Tests PLACEHOLDERAPI quests, which count changes in a player's placeholder value over a
 * baseline, and the plugin's own %mrcommunityquests_...% expansion. Ticks drive a timer that reads
 * placeholders and checks completion. The cases cover counting a rise once, tracking a fall,
 * completing only once when many players pass the goal together, and running with the
 * auto-scheduler off. The last test resolves every expansion placeholder in a single string.
 */
package eu.fenvilix.mrcommunityquest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.server.StandInPlayer;
import standin.server.StandInServer;

/** PLACEHOLDERAPI quests and the %mrcommunityquests_...% expansion. */
class PlaceholderQuestTest {

    private static final String MY_VALUE = "%mrcommunityquests_active_quest_myvalue_1%";

    @Test
    void placeholderQuestCountsTheRiseSinceItsBaselineOnce(@TempDir Path root) throws Exception {
        StandInServer server = TestServer.startQuiet(root);
        try {
            StandInPlayer steve = server.join("Steve");
            // Level 10 is set before the start so that it becomes the baseline.
            steve.setLevel(10);
            // Level Up Together: %player_level%, baseline taken at the start.
            server.dispatchCommand(server.getConsoleSender(), "mqc start 15");
            // Going from 10 to 13 is a rise of 3, which the first timer run counts.
            steve.setLevel(13);

            // The placeholder timer starts with the scheduler's 5-second task and first runs 5
            // seconds later (tick 200).
            server.tick(200);
            assertEquals("3", PlaceholderAPI.setPlaceholders(steve, MY_VALUE), "after the first run");
            server.tick(200);
            // The level has not changed, so the second run adds nothing and the value stays 3.
            assertEquals("3", PlaceholderAPI.setPlaceholders(steve, MY_VALUE), "after two more runs");

            // A rise not yet counted at a quit and what rises after the rejoin count on top.
            steve.setLevel(14);
            // The +1 to level 14 is still uncounted when Steve quits. Rejoining and reaching 15
            // adds another 1, and 3 + 1 + 1 = 5.
            server.quit("Steve");
            steve = server.join("Steve");
            steve.setLevel(15);
            server.tick(200);
            assertEquals("5", PlaceholderAPI.setPlaceholders(steve, MY_VALUE), "after a rejoin");
        } finally {
            server.stop();
        }
    }

    @Test
    void trackedFallCompletesTheQuestWithRewards(@TempDir Path root) throws Exception {
        // With TrackDecreases on, a fall from level 20 to 15 counts as 5, which meets Amount 5 and
        // completes the quest.
        TestServer.write(root, "MrCommunityQuest/quests.yml", "MrCommunityQuest:\n  Quests:\n    fall:\n      Quest:\n"
                + "        QuestName: Level Drain\n        Provider: PLACEHOLDERAPI\n        Placeholder: '%player_level%'\n"
                + "        TrackDecreases: true\n        Amount: 5\n        TimeToEndQuest: 60\n"
                + "        RewardSystem:\n          Participation-Rewards:\n            - 'say thanks [PlayerName]'\n");
        StandInServer server = TestServer.startQuiet(root);
        try {
            StandInPlayer steve = server.join("Steve");
            steve.setLevel(20);
            server.dispatchCommand(server.getConsoleSender(), "mqc start fall");
            steve.setLevel(15);
            server.tick(200);
            assertTrue(server.getConsoleLog().contains("[console] ran: say thanks Steve"), String.join("\n", server.getConsoleLog()));
            assertTrue(steve.getReceived().contains("chat: [MrCommunityQuest] Community quest Level Drain has been completed! Rewards were handed out."));
            assertEquals("0", PlaceholderAPI.setPlaceholders(steve, "%mrcommunityquests_active_quests%"));
        } finally {
            server.stop();
        }
    }

    @Test
    void aQuestCompletesOnceInATimerRun(@TempDir Path root) throws Exception {
        // Levels 6, 5 and 2 give far more than Amount 4 in a single timer run. The quest must
        // still complete only once, with one first-place reward and one completion message.
        TestServer.write(root, "MrCommunityQuest/quests.yml", "MrCommunityQuest:\n  Quests:\n    up:\n      Quest:\n"
                + "        QuestName: Level Rush\n        Provider: PLACEHOLDERAPI\n        Placeholder: '%player_level%'\n"
                + "        Amount: 4\n        RewardSystem:\n          Position-Rewards:\n            First:\n"
                + "              Position: 1\n              Rewards:\n                - 'say first [PlayerName]'\n");
        StandInServer server = TestServer.startQuiet(root);
        try {
            List<StandInPlayer> players = List.of(server.join("Steve"), server.join("Alex"), server.join("Bob"));
            server.dispatchCommand(server.getConsoleSender(), "mqc start up");
            for (int i = 0; i < 3; i++) {
                players.get(i).setLevel(List.of(6, 5, 2).get(i));
            }
            server.tick(200);
            assertEquals(1, server.getConsoleLog().stream().filter(line -> line.startsWith("[console] ran: say first")).count(),
                    String.join("\n", server.getConsoleLog()));
            assertEquals(1, players.get(0).getReceived().stream().filter(line -> line.contains("has been completed")).count());

            // Starting the quest again gives it fresh progress, so completed_1 reads 0.
            server.dispatchCommand(server.getConsoleSender(), "mqc start up");
            assertEquals("0", PlaceholderAPI.setPlaceholders(players.get(0), "%mrcommunityquests_active_quest_completed_1%"));
        } finally {
            server.stop();
        }
    }

    @Test
    void placeholderQuestsAdvanceWithAutoScheduleOff(@TempDir Path root) throws Exception {
        // Even with the scheduler disabled, the placeholder timer runs, and 240 ticks is past its
        // first run at 200.
        StandInServer server = TestServer.start(root, "MrCommunityQuest:\n  AutoSchedule:\n    Enabled: false\n");
        try {
            StandInPlayer steve = server.join("Steve");
            server.dispatchCommand(server.getConsoleSender(), "mqc start 15");
            steve.setLevel(5);
            server.tick(240);
            assertEquals("5", PlaceholderAPI.setPlaceholders(steve, MY_VALUE));
        } finally {
            server.stop();
        }
    }

    @Test
    void expansionAnswersEveryQuestPlaceholder(@TempDir Path root) throws Exception {
        StandInServer server = TestServer.startQuiet(root);
        try {
            StandInPlayer steve = server.join("Steve");
            StandInPlayer alex = server.join("Alex");
            // Stone Breakers (100 stone) and Zombie Hunt: active quests 1 and 2.
            server.dispatchCommand(server.getConsoleSender(), "mqc start 1");
            server.dispatchCommand(server.getConsoleSender(), "mqc start 3");
            for (int i = 0; i < 5; i++) {
                alex.breakBlock(Material.STONE);
            }
            for (int i = 0; i < 3; i++) {
                steve.breakBlock(Material.STONE);
            }
            alex.kill(EntityType.ZOMBIE);

            String text = String.join("|", "%mrcommunityquests_active_quests%", "%mrcommunityquests_quests%",
                    "%mrcommunityquests_active_quest_1%", "%mrcommunityquests_active_quest_2%",
                    "%mrcommunityquests_active_quest_completed_1%", "%mrcommunityquests_active_quest_required_1%",
                    "%mrcommunityquests_active_quest_percentage_1%", "%mrcommunityquests_active_quest_myposition_1%",
                    "%mrcommunityquests_active_quest_myvalue_1%", "%mrcommunityquests_active_quest_myposition_2%",
                    "%mrcommunityquests_active_quest_timetoend_1%", "%mrcommunityquests_active_quest_progressbar_1%",
                    "%mrcommunityquests_active_quest_position_1_1%", "%mrcommunityquests_active_quest_position_2_1%",
                    "%mrcommunityquests_active_quest_position_3_1%", "%mrcommunityquests_active_quest_completed_x%");
            // Stone Breakers has 8 of 100, which is 8% and fills 2 of the 20 bar cells. Steve,
            // with 3, is #2 behind Alex's 5. Steve has no Zombie Hunt kills, so myposition_2 is 0.
            // The third position reads None, timetoend_1 reads 59, and a non-numeric index reads
            // Invalid.
            assertEquals("2|23|Stone Breakers|Zombie Hunt|8|100|8|2|3|0|59|██" + "░".repeat(18)
                    + "|Alex|Steve|None|Invalid", PlaceholderAPI.setPlaceholders(steve, text));
        } finally {
            server.stop();
        }
    }
}
