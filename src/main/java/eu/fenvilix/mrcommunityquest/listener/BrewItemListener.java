package eu.fenvilix.mrcommunityquest.listener;

import eu.fenvilix.mrcommunityquest.MrCommunityQuest;
import eu.fenvilix.mrcommunityquest.quests.CommunityQuestManager;

import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.meta.PotionMeta;

/**
 * Reports brewed potions taken out of a brewing stand, by their base potion type.
 */
public class BrewItemListener implements Listener {
    
    private final MrCommunityQuest plugin;
    private final CommunityQuestManager questManager;
    
    public BrewItemListener(MrCommunityQuest plugin) {
        this.plugin = plugin;
        this.questManager = plugin.getQuestManager();
    }
    
    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onBrewItemTake(InventoryClickEvent event) {
        // Only the potion slots 0-2 of a brewing stand hold brewed potions.
        if (event.getInventory().getType() != InventoryType.BREWING || event.getRawSlot() < 0 || event.getRawSlot() > 2) {
            return;
        }
        if (!(event.getWhoClicked() instanceof Player)) {
            return;
        }
        
        final var player = (Player) event.getWhoClicked();
        
        // The world is the player's current world, as for crafting.
        if (isWorldDisabled(player.getWorld().getName())) {
            return;
        }
        
        // One update per potion taken, with the name of its base type (e.g. STRENGTH).
        final var item = event.getCurrentItem();
        if (item == null || !(item.getItemMeta() instanceof PotionMeta meta) || meta.getBasePotionType() == null) {
            return;
        }
        questManager.updateBrewItemQuestProgress(player.getUniqueId(), meta.getBasePotionType().name());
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
