/*
 * Credits kills to the killing player. For each entity death with a recorded killer outside a
 * disabled world, the quest manager receives the killed entity's type name. When the victim is
 * itself a player, a separate player-kill update follows. Deaths with no killer are ignored.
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
import org.bukkit.event.entity.EntityDeathEvent;

public class EntityDeathListener implements Listener {
    
    private final MrCommunityQuest plugin;
    private final CommunityQuestManager questManager;
    
    public EntityDeathListener(MrCommunityQuest plugin) {
        this.plugin = plugin;
        this.questManager = plugin.getQuestManager();
    }
    
    /**
     * Declared without ignoreCancelled, unlike the block and crafting listeners.
     */
    @EventHandler(priority = EventPriority.NORMAL)
    public void onEntityDeath(EntityDeathEvent event) {
        if (event.getEntity().getKiller() == null) {
            return;
        }
        
        final var player = event.getEntity().getKiller();
        final var playerId = player.getUniqueId();
        
        // The world tested is the victim's, not the killer's.
        if (isWorldDisabled(event.getEntity().getWorld().getName())) {
            return;
        }
        
        final var entityType = event.getEntityType().name();
        questManager.updateKillEntityQuestProgress(playerId, entityType);
        
        // A player victim counts twice: once above as an entity kill of type PLAYER and once here
        // as a player kill.
        if (event.getEntity() instanceof Player) {
            questManager.updateKillPlayerQuestProgress(playerId);
        }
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
