/*
 * Bridges fishing activity to quest progress without registering any handlers itself. Each of its
 * ten public methods takes a Player plus activity details, swaps the player for its UUID and
 * passes everything to the quest manager method for the same activity. The quest manager is read
 * from the plugin on each call, so it must be non-null whenever a method runs. Nothing is filtered
 * by world, validated or totalled here.
 */
package eu.fenvilix.mrcommunityquest.listener;

import eu.fenvilix.mrcommunityquest.MrCommunityQuest;

import org.bukkit.entity.Player;
import org.bukkit.event.Listener;

public class MrUltimateFishingListener implements Listener {
    
    private final MrCommunityQuest plugin;
    
    public MrUltimateFishingListener(MrCommunityQuest plugin) {
        this.plugin = plugin;
    }
    
    /**
     * Does not trigger the specific-catch update; processSpecificFishCatch is a separate entry
     * point, so a caller wanting both must call both.
     */
    public void processFishCatch(Player player, String fishId, String rarity) {
        final var playerId = player.getUniqueId();
        
        plugin.getQuestManager().updateMrUltimateFishingFishCatchQuests(
            playerId,
            fishId,
            rarity
        );
    }
    
    /**
     * The fish count and scale count travel together in one call; neither is checked for zero or
     * negative values.
     */
    public void processFishGutting(Player player, int fishCount, int fishScales) {
        final var playerId = player.getUniqueId();
        
        plugin.getQuestManager().updateMrUltimateFishingFishGuttingQuests(
            playerId,
            fishCount,
            fishScales
        );
    }
    
    /**
     * One sale call carries both the number of fish and the money earned.
     */
    public void processFishSelling(Player player, int fishCount, double moneyEarned) {
        final var playerId = player.getUniqueId();
        
        plugin.getQuestManager().updateMrUltimateFishingFishSellingQuests(
            playerId,
            fishCount,
            moneyEarned
        );
    }
    
    /**
     * Takes no amount; the manager receives only the player's UUID.
     */
    public void processTotemActivation(Player player) {
        final var playerId = player.getUniqueId();
        
        plugin.getQuestManager().updateMrUltimateFishingTotemActivationQuests(
            playerId
        );
    }
    
    public void processEnchantCrafting(Player player, String enchantName) {
        final var playerId = player.getUniqueId();
        
        plugin.getQuestManager().updateMrUltimateFishingEnchantCraftingQuests(
            playerId,
            enchantName
        );
    }
    
    public void processEnchantApplication(Player player, String enchantName) {
        final var playerId = player.getUniqueId();
        
        plugin.getQuestManager().updateMrUltimateFishingEnchantApplicationQuests(
            playerId,
            enchantName
        );
    }
    
    public void processProcessUpgrade(Player player, String upgradeType) {
        final var playerId = player.getUniqueId();
        
        plugin.getQuestManager().updateMrUltimateFishingProcessUpgradeQuests(
            playerId,
            upgradeType
        );
    }
    
    /**
     * The amount is forwarded as given, with no bound check.
     */
    public void processFishScalesEarning(Player player, int amount) {
        final var playerId = player.getUniqueId();
        
        plugin.getQuestManager().updateMrUltimateFishingFishScalesEarningQuests(
            playerId,
            amount
        );
    }
    
    public void processFishLevelEarning(Player player, int levels) {
        final var playerId = player.getUniqueId();
        
        plugin.getQuestManager().updateMrUltimateFishingFishLevelEarningQuests(
            playerId,
            levels
        );
    }
    
    /**
     * Unlike processFishCatch, this carries only the fish id and no rarity.
     */
    public void processSpecificFishCatch(Player player, String fishId) {
        final var playerId = player.getUniqueId();
        
        plugin.getQuestManager().updateMrUltimateFishingSpecificFishCatchQuests(
            playerId,
            fishId
        );
    }
}
