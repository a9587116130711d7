/*
 * Checks how vanilla quests count, by reading per-player totals from the plug-in's QuestTracker.
 * Each test starts quests from the console with "mqc start <id>" and then drives game events
 * through players. The cases cover: every type counts once, nothing counts in a disabled world,
 * events another plug-in cancels count nothing, a permission-gated quest counts only for holders,
 * and brewing counts only the quest's potion type. The driveEachType helper fires one event per
 * type, and progress reads the counts back in the order of the ids given.
 */
package eu.fenvilix.mrcommunityquest;

import static org.junit.jupiter.api.Assertions.assertEquals;

import eu.fenvilix.mrcommunityquest.quests.QuestTracker;

import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.stream.IntStream;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.enchantment.EnchantItemEvent;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.potion.PotionType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.server.StandInPlayer;
import standin.server.StandInServer;

/** Job 5: vanilla quests count from their events, except in disabled worlds or without the quest's permission. */
class VanillaQuestTest {

    /** Quests 1-9 of the jar's quests.yml: BREAK, PLACE, KILL_ENTITY, ..., ENCHANT_ITEM. */
    private static final List<String> VANILLA = IntStream.rangeClosed(1, 9).mapToObj(String::valueOf).toList();

    @Test
    void eachTypeCountsFromItsEvent(@TempDir Path root) throws Exception {
        StandInServer server = TestServer.startQuiet(root);
        try {
            StandInPlayer steve = server.join("Steve");
            startAll(server, VANILLA);
            // The dirt break and skeleton kill match no quest, which is why quests 1 and 3 still
            // end at 1.
            steve.breakBlock(Material.DIRT);
            steve.kill(EntityType.SKELETON);
            // The expected list follows quest ids 1-9. The smelt of two ingots still ends at 1.
            driveEachType(steve, server.join("Alex"));
            // The picked-up stack counts by its amount.
            assertEquals(List.of(1, 1, 1, 1, 3, 1, 1, 1, 1), progress(steve, VANILLA));
        } finally {
            server.stop();
        }
    }

    @Test
    void nothingCountsInADisabledWorld(@TempDir Path root) throws Exception {
        // Enabled is left out here, so it comes from the jar's copy. Only MaxActiveQuests and the
        // disabled world are set.
        StandInServer server = TestServer.start(root, "MrCommunityQuest:\n  AutoSchedule:\n    MaxActiveQuests: 0\n"
                + "  Settings:\n    Disabled-Worlds:\n      - world_nether\n");
        try {
            StandInPlayer steve = server.join("Steve");
            StandInPlayer alex = server.join("Alex");
            Location nether = new Location(server.getWorld("world_nether"), 0, 64, 0);
            steve.teleport(nether);
            // The victim is moved too, so the player kill also happens in the disabled world.
            alex.teleport(nether);
            startAll(server, VANILLA);
            driveEachType(steve, alex);
            // All nine quests stay at zero.
            assertEquals(Collections.nCopies(9, 0), progress(steve, VANILLA));
        } finally {
            server.stop();
        }
    }

    @Test
    void eventsCancelledByAnotherPluginCountNothing(@TempDir Path root) throws Exception {
        StandInServer server = TestServer.startQuiet(root);
        try {
            // A listener must be registered under some plug-in, and MrLibCore is already loaded.
            // LOWEST priority runs first, so the quest plug-in sees these events already
            // cancelled.
            server.getPluginManager().registerEvents(new Protection(), server.getPluginManager().getPlugin("MrLibCore"));
            StandInPlayer steve = server.join("Steve");
            startAll(server, VANILLA);
            driveEachType(steve, server.join("Alex"));
            // Kills and furnace extraction cannot be cancelled; the catch is let through.
            assertEquals(List.of(0, 0, 1, 1, 0, 0, 1, 1, 0), progress(steve, VANILLA));
        } finally {
            server.stop();
        }
    }

    /** A protection plug-in that cancels every break, placement, pick-up, craft and enchant. */
    public static final class Protection implements Listener {
        @EventHandler(priority = EventPriority.LOWEST)
        public void onBreak(BlockBreakEvent event) {
            event.setCancelled(true);
        }

        @EventHandler(priority = EventPriority.LOWEST)
        public void onPlace(BlockPlaceEvent event) {
            event.setCancelled(true);
        }

        @EventHandler(priority = EventPriority.LOWEST)
        public void onPickup(PlayerPickupItemEvent event) {
            event.setCancelled(true);
        }

        @EventHandler(priority = EventPriority.LOWEST)
        public void onCraft(CraftItemEvent event) {
            event.setCancelled(true);
        }

        @EventHandler(priority = EventPriority.LOWEST)
        public void onEnchant(EnchantItemEvent event) {
            event.setCancelled(true);
        }
    }

    /**
     * Quest 23 of the jar's quests.yml is gated by the permission given below, and it counts
     * diamond ore breaks.
     */
    @Test
    void aQuestWithPermissionCountsOnlyForHolders(@TempDir Path root) throws Exception {
        StandInServer server = TestServer.startQuiet(root);
        try {
            StandInPlayer steve = server.join("Steve");
            StandInPlayer alex = server.join("Alex");
            // Only Steve holds the permission, so Alex's identical break must count 0.
            steve.addPermission("mrcommunityquest.quest.vip");
            startAll(server, List.of("23"));
            steve.breakBlock(Material.DIAMOND_ORE);
            alex.breakBlock(Material.DIAMOND_ORE);
            assertEquals(List.of(1, 0), List.of(progress(steve, List.of("23")).get(0), progress(alex, List.of("23")).get(0)));
        } finally {
            server.stop();
        }
    }

    @Test
    void brewingCountsTakenPotionsOfTheQuestsType(@TempDir Path root) throws Exception {
        // The file is written before the start so the plug-in reads this single quest, with id
        // "brew", when it enables.
        TestServer.write(root, "MrCommunityQuest/quests.yml", "MrCommunityQuest:\n  Quests:\n    brew:\n      Quest:\n"
                + "        Provider: VANILLA\n        Type: BREW_ITEM\n        Item-Or-Mob: STRENGTH\n        Amount: 10\n");
        StandInServer server = TestServer.startQuiet(root);
        try {
            StandInPlayer steve = server.join("Steve");
            StandInPlayer alex = server.join("Alex");
            startAll(server, List.of("brew"));
            steve.brew(PotionType.STRENGTH);
            steve.brew(PotionType.STRENGTH);
            alex.brew(PotionType.STRENGTH);
            // A swiftness brew does not match STRENGTH and leaves Steve at 2.
            steve.brew(PotionType.SWIFTNESS);
            assertEquals(List.of(2, 1), List.of(progress(steve, List.of("brew")).get(0), progress(alex, List.of("brew")).get(0)));
        } finally {
            server.stop();
        }
    }

    /**
     * Quests are started from the console, one command per id in list order.
     */
    private static void startAll(StandInServer server, List<String> ids) {
        for (String id : ids) {
            server.dispatchCommand(server.getConsoleSender(), "mqc start " + id);
        }
    }

    /** One event of each vanilla type, each matching its quest once. */
    private static void driveEachType(StandInPlayer steve, StandInPlayer victim) {
        steve.breakBlock(Material.STONE);
        steve.placeBlock(Material.OAK_PLANKS);
        steve.kill(EntityType.ZOMBIE);
        // The second player is the victim for the player-kill quest.
        steve.killPlayer(victim);
        // One pickup of a stack of three wheat.
        steve.pickup(Material.WHEAT, 3);
        steve.craft(Material.BREAD, 1);
        steve.smelt(Material.IRON_INGOT, 2);
        steve.fish(EntityType.ITEM);
        steve.enchant(Material.DIAMOND_SWORD);
    }

    private static List<Integer> progress(StandInPlayer player, List<String> ids) {
        // Reads through the running plug-in instance, so the server must still be up when this is
        // called.
        QuestTracker tracker = MrCommunityQuest.getInstance().getQuestManager().getQuestTracker();
        return ids.stream().map(id -> tracker.getPlayerProgress(id, player.getUniqueId())).toList();
    }
}
