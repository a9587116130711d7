/*
 * Declares no event handlers. Each public method swaps the Player for its UUID and passes the
 * remaining arguments unchanged to the matching quest manager update for auction creation,
 * withdrawal or earnings. The quest manager is fetched from the plugin on every call rather than
 * cached, and no world or null checks are made.
 */
package eu.fenvilix.mrcommunityquest.listener;

import eu.fenvilix.mrcommunityquest.MrCommunityQuest;

import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;

public class MrAuctionsBidListener implements Listener {
    
    private final MrCommunityQuest plugin;
    
    public MrAuctionsBidListener(MrCommunityQuest plugin) {
        this.plugin = plugin;
    }
    
    public void processAuctionCreation(Player player, ItemStack item, double minimumPrice) {
        final var playerId = player.getUniqueId();
        
        plugin.getQuestManager().updateMrAuctionsBidAuctionCreationQuests(
            playerId,
            item,
            minimumPrice
        );
    }
    
    public void processItemWithdrawal(Player player, ItemStack item) {
        final var playerId = player.getUniqueId();
        
        plugin.getQuestManager().updateMrAuctionsBidItemWithdrawalQuests(
            playerId,
            item
        );
    }
    
    /**
     * The amount is forwarded without any range check, so zero or negative values reach the quest
     * manager unchanged.
     */
    public void processAuctionEarnings(Player player, double amount) {
        final var playerId = player.getUniqueId();
        
        plugin.getQuestManager().updateMrAuctionsBidAuctionEarningsQuests(
            playerId,
            amount
        );
    }
}
