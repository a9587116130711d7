/*
 * Turns votes into community quest progress. The vote's username is resolved to an online player,
 * then every active quest whose configured Provider is NUVOTIFIER gets one point for that player
 * and is checked for completion. Completion sums all players' progress on that quest. When the
 * configured Amount is reached, it distributes rewards, saves and then resets tracked progress,
 * resets progress-message thresholds, ends the quest in the GUI and broadcasts a completion
 * message.
 */
package eu.fenvilix.mrcommunityquest.listener;

import com.vexsoftware.votifier.model.VotifierEvent;

import eu.fenvilix.mrcommunityquest.MrCommunityQuest;

import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class NuVotifierListener implements Listener {

    private final MrCommunityQuest plugin;

    public NuVotifierListener(MrCommunityQuest plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onVote(VotifierEvent event) {
        String username = event.getVote().getUsername();
        // Only online players are matched, so a vote by someone offline adds no progress.
        Player player = Bukkit.getServer().getPlayerExact(username);
        
        if (player == null) {
            return;
        }

        UUID playerId = player.getUniqueId();
        updateNuVotifierQuestProgress(playerId);
    }

    private void updateNuVotifierQuestProgress(UUID playerId) {
        if (plugin.getQuestGUI() == null || plugin.getQuestManager() == null) {
            return;
        }

        // Only the keys of the GUI's active-quest map are used, so inactive quests never receive
        // votes.
        Map<String, Long> activeQuests = plugin.getQuestGUI().getActiveQuests();
        FileConfiguration questsConfig = plugin.getQuestsConfig();
        if (questsConfig == null || activeQuests.isEmpty()) {
            return;
        }

        ConfigurationSection questsSection = questsConfig.getConfigurationSection("MrCommunityQuest.Quests");
        if (questsSection == null) {
            return;
        }

        for (String questId : activeQuests.keySet()) {
            ConfigurationSection questSection = questsSection.getConfigurationSection(questId + ".Quest");
            if (questSection != null) {
                // Provider defaults to VANILLA, so a quest must name NUVOTIFIER explicitly to
                // count votes; its Type is not read.
                String provider = questSection.getString("Provider", "VANILLA");

                if ("NUVOTIFIER".equalsIgnoreCase(provider)) {
                    // Each vote adds 1 to every matching active quest; with two NUVOTIFIER quests
                    // active, one vote advances both.
                    plugin.getQuestManager().getQuestTracker().updateProgress(questId, playerId, 1);
                    // Completion is checked right after each increment, so the vote that reaches
                    // the target ends the quest at once.
                    checkAndCompleteQuest(questId);
                }
            }
        }
    }

    private void checkAndCompleteQuest(String questId) {
        if (plugin.getQuestManager() == null || plugin.getQuestGUI() == null || plugin.getRewardsManager() == null) {
            return;
        }

        FileConfiguration questsConfig = plugin.getQuestsConfig();
        if (questsConfig == null) {
            return;
        }

        ConfigurationSection questSection = questsConfig.getConfigurationSection("MrCommunityQuest.Quests." + questId + ".Quest");
        if (questSection == null) {
            return;
        }

        // Amount defaults to 0, so a quest without it completes on its first vote, since any sum
        // is at least 0.
        int requiredAmount = questSection.getInt("Amount", 0);
        // Progress is summed over all players. Example: 3 from one player and 2 from another give
        // 5, which completes a quest with Amount 5.
        int totalProgress = plugin.getQuestManager().getQuestTracker().getQuestProgress(questId).values().stream().mapToInt(Integer::intValue).sum();

        if (totalProgress >= requiredAmount) {
            // Rewards are handed out while the progress is still tracked; saving and then
            // resetting come only afterwards.
            plugin.getRewardsManager().distributeRewards(questId);
            if (plugin.getQuestManager().getQuestTracker() != null) {
                plugin.getQuestManager().getQuestTracker().saveQuestProgress();
                plugin.getQuestManager().getQuestTracker().resetQuestProgress(questId);
            }

            if (plugin.getProgressMessageManager() != null) {
                plugin.getProgressMessageManager().resetQuestThresholds(questId);
            }

            plugin.getQuestGUI().endQuest(questId);
            
            // The broadcast replaces [quest] with QuestName, or with "Quest " plus the id when
            // QuestName is unset.
            String questName = questSection.getString("QuestName", "Quest " + questId);
            if (plugin.getServer() != null && plugin.getMessageManager() != null) {
                plugin.getServer().broadcastMessage(
                    plugin.getMessageManager().getMessage("quests.quest-completed-broadcast")
                        .replace("[quest]", questName)
                );
            }
        }
    }
}
