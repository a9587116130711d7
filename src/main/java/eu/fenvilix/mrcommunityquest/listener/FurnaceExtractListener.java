/*
 * Turns items taken out of a furnace into smelt-quest progress. The extracting player's UUID and
 * the extracted material name go to the quest manager unless the player's world is listed as
 * disabled. One update is sent per extraction event, with no item amount.
 */
package eu.fenvilix.mrcommunityquest.listener;

import eu.fenvilix.mrcommunityquest.MrCommunityQuest;
import eu.fenvilix.mrcommunityquest.quests.CommunityQuestManager;

import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.FurnaceExtractEvent;

public class FurnaceExtractListener implements Listener {
    
    private final MrCommunityQuest plugin;
    private final CommunityQuestManager questManager;
    
    public FurnaceExtractListener(MrCommunityQuest plugin) {
        this.plugin = plugin;
        this.questManager = plugin.getQuestManager();
    }
    
    @EventHandler(priority = EventPriority.NORMAL)
    public void onFurnaceExtract(FurnaceExtractEvent event) {
        final var player = event.getPlayer();
        final var playerId = player.getUniqueId();
        
        if (isWorldDisabled(player.getWorld().getName())) {
            return;
        }
        
        // The enum name of the extracted material is the value forwarded.
        final var itemType = event.getItemType();
        questManager.updateSmeltItemQuestProgress(playerId, itemType.name());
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
