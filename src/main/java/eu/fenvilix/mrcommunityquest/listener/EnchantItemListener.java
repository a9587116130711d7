/*
 * Passes each uncancelled enchanting event outside a disabled world to the quest manager as the
 * enchanter's UUID and the enchanted item's material name. The world tested is the enchanter's
 * current one, checked against the shared Disabled-Worlds list. The quest manager reference is
 * taken once at construction.
 */
package eu.fenvilix.mrcommunityquest.listener;

import eu.fenvilix.mrcommunityquest.MrCommunityQuest;
import eu.fenvilix.mrcommunityquest.quests.CommunityQuestManager;

import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.enchantment.EnchantItemEvent;

public class EnchantItemListener implements Listener {
    
    private final MrCommunityQuest plugin;
    private final CommunityQuestManager questManager;
    
    public EnchantItemListener(MrCommunityQuest plugin) {
        this.plugin = plugin;
        this.questManager = plugin.getQuestManager();
    }
    
    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onEnchantItem(EnchantItemEvent event) {
        final var player = event.getEnchanter();
        final var playerId = player.getUniqueId();
        
        if (isWorldDisabled(player.getWorld().getName())) {
            return;
        }
        
        // Only the item's material is sent; the enchantments or levels applied are not passed on.
        final var itemType = event.getItem().getType().name();
        questManager.updateEnchantItemQuestProgress(playerId, itemType);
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
