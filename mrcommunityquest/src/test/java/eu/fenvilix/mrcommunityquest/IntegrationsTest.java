package eu.fenvilix.mrcommunityquest;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.server.StandInPlayer;
import standin.server.StandInServer;

/** Votes, MrUltimateJobs events and the calls other plug-ins make advance their quests on a 1.21 server. */
class IntegrationsTest {

    @Test
    void votesJobEventsAndPluginCallsAdvanceTheirQuests(@TempDir Path root) throws Exception {
        StandInServer server = TestServer.startQuiet(root);
        try {
            MrCommunityQuest plugin = (MrCommunityQuest) Bukkit.getPluginManager().getPlugin("MrCommunityQuest");
            StandInPlayer steve = server.join("Steve");
            // Vote Party, Miner's Wages (Miner, by money), Career Climb (any job, by levels), Shopping
            // Spree (by quantity), Market Traders (by price), Rare Catch, Fish Market (by money),
            // Auction House (by count): active quests 1 to 8 in this order. Votes of offline names count
            // nothing, nor does money from another job.
            for (String id : new String[] {"14", "16", "17", "18", "19", "20", "21", "22"}) {
                server.dispatchCommand(server.getConsoleSender(), "mqc start " + id);
            }

            steve.vote();
            server.vote("Herobrine");
            steve.jobMoney("Miner", 12.7);
            steve.jobMoney("Farmer", 50);
            steve.jobLevel("Farmer");
            plugin.getMrUltimateShopListener().processPurchase(steve, "DIAMOND", 3, 30.0);
            plugin.getMrUltimateShopListener().processSale(steve, "DIAMOND", 2, 45.5);
            plugin.getMrUltimateFishingListener().processFishCatch(steve, "golden_carp", "RARE");
            plugin.getMrUltimateFishingListener().processFishSelling(steve, 4, 49.9);
            plugin.getMrAuctionsBidListener().processAuctionCreation(steve, new ItemStack(Material.DIAMOND), 250.75);

            StringBuilder values = new StringBuilder();
            for (int n = 1; n <= 8; n++) {
                values.append("%mrcommunityquests_active_quest_myvalue_").append(n).append("% ");
            }
            assertEquals("1 12 1 3 45 1 49 1", PlaceholderAPI.setPlaceholders(steve, values.toString()).trim());
        } finally {
            server.stop();
        }
    }
}
