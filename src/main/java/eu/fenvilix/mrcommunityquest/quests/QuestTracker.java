/*
 * Records players' contributions to community quests through the progress manager taken from the
 * plugin at construction, and answers questions about them. updateProgress adds to a player's
 * count. It then compares the quest's summed progress before and after against its configured
 * Amount, and tells the progress message manager about each percentage threshold crossed. A quest
 * is complete when the summed progress of all players reaches Amount, and a reset removes a
 * quest's progress and saves at once. Every method does nothing, or returns 0, false or an empty
 * map, when no progress manager was available at construction.
 */
package eu.fenvilix.mrcommunityquest.quests;

import eu.fenvilix.mrcommunityquest.MrCommunityQuest;
import eu.fenvilix.mrcommunityquest.data.QuestProgressManager;
import eu.fenvilix.mrcommunityquest.display.ProgressMessageManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

public class QuestTracker {

    private final MrCommunityQuest plugin;
    private final QuestProgressManager questProgressManager;

    public QuestTracker(MrCommunityQuest plugin) {
        this.plugin = plugin;
        // The manager is read only once, here, so a QuestTracker built before the plugin has one
        // keeps null and stays inert.
        this.questProgressManager = plugin.getQuestProgressManager();
    }

    /**
     * The total is summed before the add so that the percentage step caused by this one call can
     * be found afterwards.
     */
    public void updateProgress(String questId, UUID playerId, int amount) {
        if (questProgressManager == null) {
            return;
        }
        
        // Získat aktuální celkový progress
        int previousTotalProgress = getQuestProgress(questId).values().stream().mapToInt(Integer::intValue).sum();
        
        // Aktualizovat progress
        questProgressManager.addPlayerProgress(questId, playerId, amount);
        
        // Získat konfiguraci questu
        FileConfiguration questsConfig = plugin.getQuestsConfig();
        // Progress has already been stored by this point; the returns below only skip the
        // threshold messages.
        if (questsConfig == null) {
            return;
        }
        
        ConfigurationSection questSection = questsConfig.getConfigurationSection("MrCommunityQuest.Quests." + questId + ".Quest");
        if (questSection == null) {
            return;
        }
        
        int requiredAmount = questSection.getInt("Amount", 0);
        // An Amount of zero or less sends no messages, so percentages are never computed against
        // it.
        if (requiredAmount <= 0) {
            return;
        }
        
        // Získat nový celkový progress
        int newTotalProgress = getQuestProgress(questId).values().stream().mapToInt(Integer::intValue).sum();
        
        // Vypočítat procenta
        int previousPercentage = (int) Math.floor(previousTotalProgress * 100.0 / requiredAmount);
        // Percentages are floored: with Amount 200, a total going from 38 to 43 moves from 19% to
        // 21%.
        int newPercentage = (int) Math.floor(newTotalProgress * 100.0 / requiredAmount);
        
        // Okamžitě kontrolovat, zda progress překročil nějaký threshold
        if (newPercentage > previousPercentage) {
            // Získat thresholdy z konfigurace
            String[] progressStrings = plugin.getConfig().getString(
                "MrCommunityQuest.ProgressMessages.Progress", 
                "10,20,30,40,50,60,70,80,90").split(",");
            
            // Every configured threshold is checked, so one large add can cross several; from 19%
            // to 21% only 20 lies above 19 and at or below 21, so one message is sent.
            for (String progressStr : progressStrings) {
                try {
                    // Entries are trimmed, so "10, 20" parses; a non-numeric entry is skipped and
                    // the remaining thresholds still apply.
                    int threshold = Integer.parseInt(progressStr.trim());
                    // Pokud jsme právě překročili tento threshold, okamžitě poslat zprávy
                    if (previousPercentage < threshold && newPercentage >= threshold) {
                        ProgressMessageManager progressMessageManager = plugin.getProgressMessageManager();
                        if (progressMessageManager != null) {
                            progressMessageManager.sendImmediateProgressMessage(questId, threshold);
                        }
                    }
                } catch (NumberFormatException e) {
                    // Ignorovat neplatné hodnoty
                }
            }
        }
    }

    public int getPlayerProgress(String questId, UUID playerId) {
        if (questProgressManager == null) {
            return 0;
        }
        return questProgressManager.getPlayerProgress(questId, playerId);
    }

    public Map<UUID, Integer> getQuestProgress(String questId) {
        if (questProgressManager == null) {
            return new HashMap<>();
        }
        return questProgressManager.getQuestProgress(questId);
    }

    public boolean isQuestCompleted(String questId) {
        if (questProgressManager == null || plugin.getQuestsConfig() == null) {
            return false;
        }
        
        ConfigurationSection questSection = plugin.getQuestsConfig().getConfigurationSection("MrCommunityQuest.Quests." + questId + ".Quest");
        if (questSection == null) {
            return false;
        }
        
        // Amount defaults to 0 when missing, and a total of zero already meets that.
        int requiredAmount = questSection.getInt("Amount", 0);
        Map<UUID, Integer> progress = getQuestProgress(questId);
        if (progress == null) {
            return false;
        }
        
        int totalProgress = progress.values().stream().mapToInt(Integer::intValue).sum();
        return totalProgress >= requiredAmount;
    }

    public void resetQuestProgress(String questId) {
        if (questProgressManager == null) {
            return;
        }
        // The removal is saved straight away rather than waiting for the next save.
        questProgressManager.removeQuestProgress(questId);
        questProgressManager.saveProgress();
    }

    public void saveQuestProgress() {
        if (questProgressManager == null) {
            return;
        }
        questProgressManager.saveProgress();
    }
}
