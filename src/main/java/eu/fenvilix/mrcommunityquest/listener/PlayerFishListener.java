package eu.fenvilix.mrcommunityquest.listener;

import eu.fenvilix.mrcommunityquest.MrCommunityQuest;
import eu.fenvilix.mrcommunityquest.quests.CommunityQuestManager;

import java.util.List;
import java.util.UUID;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerFishEvent;

/**
 * Listener for fish catching events to track quest progress
 */
public class PlayerFishListener implements Listener {

    private final MrCommunityQuest plugin;
    private final CommunityQuestManager questManager;

    public PlayerFishListener(MrCommunityQuest plugin) {
        this.plugin = plugin;
        // The quest manager is read once here, so this listener must be created after the plugin
        // has built its quest manager.
        this.questManager = plugin.getQuestManager();
    }

    /**
     * Catches are counted at NORMAL priority, and only when no other plugin cancelled them.
     */
    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onPlayerFish(PlayerFishEvent event) {
        // Only track when the player actually catches something
        if (event.getState() != PlayerFishEvent.State.CAUGHT_FISH) {
            // Casting, bites and failed reels fire this event too. Only a completed catch may add
            // progress.
            return;
        }

        Player player = event.getPlayer();
        UUID playerId = player.getUniqueId();

        // Check if world is disabled
        if (isWorldDisabled(player.getWorld().getName())) {
            return;
        }

        // Get the type of the caught entity
        String itemType = "FISH";

        // A caught item gives its material (COD), any other entity its type name. FISH is used
        // only when no entity is attached.
        if (event.getCaught() instanceof Item caughtItem) {
            itemType = caughtItem.getItemStack().getType().name();
        } else if (event.getCaught() != null) {
            itemType = event.getCaught().getType().name();
        }

        // Update quest progress
        questManager.updateCatchQuestProgress(playerId, itemType);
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

        // A missing key gives an empty list, so no world is disabled. World names must match
        // exactly, including case.
        List<String> disabledWorlds = config.getStringList("MrCommunityQuest.Settings.Disabled-Worlds");
        return disabledWorlds.contains(worldName);
    }
}
