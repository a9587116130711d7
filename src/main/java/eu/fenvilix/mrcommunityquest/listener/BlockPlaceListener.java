/*
 * Forwards each uncancelled block placement outside a disabled world to the quest manager as the
 * player's UUID plus the placed block's material name. Unlike the break listener, it checks
 * neither quest activity nor permissions and touches no per-player counters.
 */
package eu.fenvilix.mrcommunityquest.listener;

import eu.fenvilix.mrcommunityquest.MrCommunityQuest;
import eu.fenvilix.mrcommunityquest.quests.CommunityQuestManager;

import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;

public class BlockPlaceListener implements Listener {
    
    private final MrCommunityQuest plugin;
    private final CommunityQuestManager questManager;
    
    public BlockPlaceListener(MrCommunityQuest plugin) {
        this.plugin = plugin;
        // Captured once, so the plugin's quest manager must already exist when this listener is
        // built; the handler does no later lookup or null check.
        this.questManager = plugin.getQuestManager();
    }
    
    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onBlockPlace(BlockPlaceEvent event) {
        final var player = event.getPlayer();
        final var playerId = player.getUniqueId();
        
        if (isWorldDisabled(event.getBlock().getWorld().getName())) {
            return;
        }
        
        // One update per placement event, carrying no count.
        final var blockType = event.getBlock().getType().name();
        questManager.updatePlaceQuestProgress(playerId, blockType);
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
