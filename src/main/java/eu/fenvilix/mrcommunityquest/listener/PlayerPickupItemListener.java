package eu.fenvilix.mrcommunityquest.listener;

import eu.fenvilix.mrcommunityquest.MrCommunityQuest;
import eu.fenvilix.mrcommunityquest.quests.CommunityQuestManager;

import java.util.List;
import java.util.UUID;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerPickupItemEvent;

/**
 * Listener for item pickup events to track quest progress
 */
public class PlayerPickupItemListener implements Listener {

    private final MrCommunityQuest plugin;
    private final CommunityQuestManager questManager;

    public PlayerPickupItemListener(MrCommunityQuest plugin) {
        this.plugin = plugin;
        // Read once at construction, so the plugin's quest manager must already exist when this
        // listener is built.
        this.questManager = plugin.getQuestManager();
    }

    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onPlayerPickupItem(PlayerPickupItemEvent event) {
        // Progress is reported once per pickup that is not cancelled, by the stack's amount, so
        // picking up 64 items counts 64.
        Player player = event.getPlayer();
        UUID playerId = player.getUniqueId();

        // Check if world is disabled
        if (isWorldDisabled(event.getPlayer().getWorld().getName())) {
            return;
        }

        // Get the type of item picked up
        String itemType = event.getItem().getItemStack().getType().name();

        // Update quest progress
        questManager.updateCollectItemQuestProgress(playerId, itemType, event.getItem().getItemStack().getAmount());
    }

    /**
     * Check if a world is disabled from quests
     *
     * @param worldName Name of the world to check
     * @return true if quests are disabled in this world
     */
    private boolean isWorldDisabled(String worldName) {
        FileConfiguration config = plugin.getConfig();
        if (config == null) return false;

        // A missing key gives an empty list, so no world is disabled. Matching is exact and
        // case-sensitive.
        List<String> disabledWorlds = config.getStringList("MrCommunityQuest.Settings.Disabled-Worlds");
        return disabledWorlds.contains(worldName);
    }
}
