/*
 * Forwards shop purchases and sales to quest progress. Each method swaps the Player for its UUID
 * and hands material, quantity and price unchanged to the matching quest manager update. The quest
 * manager is fetched on every call.
 */
package eu.fenvilix.mrcommunityquest.listener;

import eu.fenvilix.mrcommunityquest.MrCommunityQuest;

import org.bukkit.entity.Player;
import org.bukkit.event.Listener;

public class MrUltimateShopListener implements Listener {
    
    private final MrCommunityQuest plugin;
    
    public MrUltimateShopListener(MrCommunityQuest plugin) {
        this.plugin = plugin;
    }
    
    /**
     * Quantity and price are passed separately and not combined here.
     */
    public void processPurchase(Player player, String itemMaterial, int quantity, double price) {
        final var playerId = player.getUniqueId();
        
        plugin.getQuestManager().updateMrUltimateShopPurchaseQuests(
            playerId,
            itemMaterial,
            quantity,
            price
        );
    }
    
    public void processSale(Player player, String itemMaterial, int quantity, double price) {
        final var playerId = player.getUniqueId();
        
        plugin.getQuestManager().updateMrUltimateShopSaleQuests(
            playerId,
            itemMaterial,
            quantity,
            price
        );
    }
}
