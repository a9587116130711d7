/*
 * Counts block breaks toward community break quests. Each uncancelled break outside a disabled
 * world passes several gates: a quest manager must exist, at least one active VANILLA/BREAK quest
 * must be configured, and the player must be allowed into one of them. Only then does it bump the
 * player's broken-block counter and hand the block's material name to the quest manager. Both
 * quest gates walk the same MrCommunityQuest.Quests section of the quests config and ask the quest
 * GUI whether each key is active. Disabled worlds come from the main config.
 */
package eu.fenvilix.mrcommunityquest.listener;

import eu.fenvilix.mrcommunityquest.MrCommunityQuest;
import eu.fenvilix.mrcommunityquest.data.PlayerData;
import eu.fenvilix.mrcommunityquest.gui.QuestGUI;
import eu.fenvilix.mrcommunityquest.quests.CommunityQuestManager;

import java.util.List;
import java.util.UUID;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;

public class BlockBreakListener implements Listener {

    private final MrCommunityQuest plugin;

    public BlockBreakListener(MrCommunityQuest plugin) {
        this.plugin = plugin;
    }

    /**
     * With ignoreCancelled set, breaks already cancelled when this priority runs are never
     * counted.
     */
    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent event) {
        Player player = event.getPlayer();
        UUID playerId = player.getUniqueId();

        if (isWorldDisabled(event.getBlock().getWorld().getName())) {
            return;
        }

        CommunityQuestManager questManager = plugin.getQuestManager();
        if (questManager == null) {
            return;
        }

        // Runs before the permission scan even though both walk the same config; a true here only
        // means some break quest is active, not that this player may join it.
        if (!hasActiveBreakQuests()) {
            return;
        }

        // Check if player has any quest permission
        if (!canPlayerParticipateInQuests(player)) {
            return;
        }

        // The player's broken-block counter is raised only after every gate has passed, so breaks
        // in disabled worlds or with no eligible quest leave it unchanged.
        PlayerData playerData = questManager.getDataManager().getPlayerData(playerId);
        playerData.incrementBlocksBroken();

        // The material's enum constant name, such as STONE, is the value passed on for quest
        // matching.
        String blockType = event.getBlock().getType().name();
        questManager.updateBreakQuestProgress(playerId, blockType);
    }

    /**
     * Returns true on the first active VANILLA/BREAK quest whose Permission is unset, empty, or
     * held by the player. A missing quests config or GUI returns true, the opposite of
     * hasActiveBreakQuests. Example: quest A needs permission p, which the player lacks, and quest
     * B has none; both are active, so A is skipped and B returns true.
     */
    private boolean canPlayerParticipateInQuests(Player player) {
        FileConfiguration questsConfig = plugin.getQuestsConfig();
        if (questsConfig == null) {
            return true;
        }
        
        QuestGUI questGUI = plugin.getQuestGUI();
        if (questGUI == null) {
            return true;
        }
        
        ConfigurationSection questsSection = questsConfig.getConfigurationSection("MrCommunityQuest.Quests");
        if (questsSection != null) {
            for (String questKey : questsSection.getKeys(false)) {
                // Each quest's settings live under its key plus .Quest; keys without that
                // subsection are skipped.
                ConfigurationSection questSection = questsSection.getConfigurationSection(questKey + ".Quest");
                if (questSection != null) {
                    String provider = questSection.getString("Provider", "VANILLA");
                    String type = questSection.getString("Type", "BREAK");
                    
                    if ("VANILLA".equalsIgnoreCase(provider) && "BREAK".equalsIgnoreCase(type)) {
                        if (questGUI.isQuestActive(questKey)) {
                            String permission = questSection.getString("Permission", "");
                            if (!permission.isEmpty()) {
                                if (player.hasPermission(permission)) {
                                    return true;
                                }
                            } else {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        
        return false;
    }

    /**
     * Provider and Type default to VANILLA and BREAK when absent and are compared
     * case-insensitively. The first match the GUI reports active returns true. A missing config,
     * GUI or Quests section yields false.
     */
    private boolean hasActiveBreakQuests() {
        FileConfiguration questsConfig = plugin.getQuestsConfig();
        if (questsConfig == null) {
            return false;
        }
        
        QuestGUI questGUI = plugin.getQuestGUI();
        if (questGUI == null) {
            return false;
        }
        
        ConfigurationSection questsSection = questsConfig.getConfigurationSection("MrCommunityQuest.Quests");
        if (questsSection != null) {
            for (String questKey : questsSection.getKeys(false)) {
                ConfigurationSection questSection = questsSection.getConfigurationSection(questKey + ".Quest");
                if (questSection != null) {
                    String provider = questSection.getString("Provider", "VANILLA");
                    String type = questSection.getString("Type", "BREAK");
                    
                    if ("VANILLA".equalsIgnoreCase(provider) && "BREAK".equalsIgnoreCase(type)) {
                        if (questGUI.isQuestActive(questKey)) {
                            return true;
                        }
                    }
                }
            }
        }
        
        return false;
    }

    /**
     * Exact, case-sensitive match of the world name against
     * MrCommunityQuest.Settings.Disabled-Worlds. A missing list reads as empty, so no world is
     * disabled.
     */
    private boolean isWorldDisabled(String worldName) {
        FileConfiguration config = plugin.getConfig();
        if (config == null) {
            return false;
        }
        
        List<String> disabledWorlds = config.getStringList("MrCommunityQuest.Settings.Disabled-Worlds");
        return disabledWorlds.contains(worldName);
    }
}
