/*
 * Reports crafting by players to the quest manager, keyed by the crafter's UUID and the recipe
 * result's material name. Crafts are skipped when the player stands in a world listed under
 * MrCommunityQuest.Settings.Disabled-Worlds. The quest manager reference is taken once at
 * construction.
 */
package eu.fenvilix.mrcommunityquest.listener;

import eu.fenvilix.mrcommunityquest.MrCommunityQuest;
import eu.fenvilix.mrcommunityquest.quests.CommunityQuestManager;

import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.CraftItemEvent;

public class CraftItemListener implements Listener {
    
    private final MrCommunityQuest plugin;
    private final CommunityQuestManager questManager;
    
    public CraftItemListener(MrCommunityQuest plugin) {
        this.plugin = plugin;
        this.questManager = plugin.getQuestManager();
    }
    
    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onCraftItem(CraftItemEvent event) {
        // The clicker may be any human entity; non-Player clickers are ignored, so the cast below
        // cannot fail.
        if (!(event.getWhoClicked() instanceof Player)) {
            return;
        }
        
        final var player = (Player) event.getWhoClicked();
        final var playerId = player.getUniqueId();
        
        // The world tested is the player's current world.
        if (isWorldDisabled(player.getWorld().getName())) {
            return;
        }
        
        // The type comes from the recipe's result, and one update is sent per event with no item
        // count attached.
        final var itemType = event.getRecipe().getResult().getType().name();
        questManager.updateCraftItemQuestProgress(playerId, itemType);
    }
    
    private boolean isWorldDisabled(String worldName) {
        FileConfiguration config = plugin.getConfig();
        if (config == null) {
            return false;
        }
        
        List<String> disabledWorlds = config.getStringList("MrCommunityQuest.Settings.Disabled-Worlds");
        return disabledWorlds.contains(worldName);
    }
}
