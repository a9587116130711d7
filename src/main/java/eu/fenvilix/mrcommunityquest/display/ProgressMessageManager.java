package eu.fenvilix.mrcommunityquest.display;

import eu.fenvilix.mrcommunityquest.MrCommunityQuest;
import eu.fenvilix.mrcommunityquest.utils.ColorSystem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

/**
 * Manages sending progress messages to players at configured thresholds.
 */
public class ProgressMessageManager {
    private final MrCommunityQuest plugin;
    private BukkitTask progressMessageTask;
    private final Map<UUID, Set<String>> playerLastProgress;
    private final Set<String> sentThresholds;
    private final Map<String, Map<UUID, Integer>> lastPlayerProgress;

    /**
     * Constructs a new ProgressMessageManager.
     *
     * @param plugin The MrCommunityQuest plugin instance.
     */
    public ProgressMessageManager(MrCommunityQuest plugin) {
        this.plugin = plugin;
        this.playerLastProgress = new HashMap<>();
        this.sentThresholds = new HashSet<>();
        this.lastPlayerProgress = new HashMap<>();
        // The timer starts as soon as the manager is built, so stopProgressMessageUpdater must be
        // called to cancel it.
        startProgressMessageUpdater();
    }

    /**
     * Starts the progress message updater task.
     */
    private void startProgressMessageUpdater() {
        // Delay and period are in server ticks: at the normal 20 ticks per second the first pass
        // runs after 1 second and then every 30 seconds, on the main server thread.
        progressMessageTask = Bukkit.getScheduler().runTaskTimer(plugin, this::sendProgressMessages, 20L, 600L);
    }

    /**
     * Sends an immediate progress message to all players for a quest when a threshold is reached.
     *
     * @param questId The quest identifier.
     * @param threshold The progress threshold that was reached.
     */
    public void sendImmediateProgressMessage(String questId, int threshold) {
        if (!plugin.getConfig().getBoolean("MrCommunityQuest.ProgressMessages.Enabled", true)) {
            return;
        }

        ConfigurationSection questSection = plugin.getQuestsConfig().getConfigurationSection("MrCommunityQuest.Quests." + questId + ".Quest");
        if (questSection == null) return;

        ConfigurationSection messagesSection = questSection.getConfigurationSection("Messages");
        if (messagesSection == null) return;

        if (!messagesSection.contains("Progress")) return;

        List<String> progressMessages = messagesSection.getStringList("Progress");
        int requiredAmount = questSection.getInt("Amount", 0);
        int totalProgress = plugin.getQuestManager().getQuestTracker().getQuestProgress(questId).values().stream().mapToInt(Integer::intValue).sum();
        // This guards the division below. The sum above is computed even when the method returns
        // here.
        if (requiredAmount <= 0) return;

        // The multiply uses a double to avoid integer division and int overflow. Flooring means 37
        // of 120 gives 30, not 31.
        int percentage = (int)Math.floor((totalProgress * 100.0) / requiredAmount);

        // Add the threshold to sentThresholds to prevent duplicate messages
        String thresholdKey = questId + "_" + threshold;
        // This marks the threshold so the timer will not announce it again. This method itself
        // sends even when the key was already present.
        sentThresholds.add(thresholdKey);

        for (String message : progressMessages) {
            String finalMessage = message
                    .replace("[progress]", String.valueOf(totalProgress))
                    .replace("[amount]", String.valueOf(requiredAmount))
                    .replace("[percentage]", String.valueOf(percentage))
                    .replace("[threshold]", String.valueOf(threshold));

            Map<UUID, Integer> progressMap = plugin.getQuestManager().getQuestTracker().getQuestProgress(questId);
            List<Map.Entry<UUID, Integer>> sortedProgress = new ArrayList<>(progressMap.entrySet());
            // The list is sorted by amount, highest first. The sort is stable, so ties keep the
            // map's iteration order.
            Collections.sort(sortedProgress, (e1, e2) -> e2.getValue().compareTo(e1.getValue()));

            // Replace top 10 player placeholders
            for (int i = 1; i <= 10; i++) {
                if (sortedProgress.size() >= i) {
                    Map.Entry<UUID, Integer> playerEntry = sortedProgress.get(i - 1);
                    String playerName = Bukkit.getOfflinePlayer(playerEntry.getKey()).getName();
                    // getName returns null for a player the server has never seen.
                    if (playerName == null) playerName = "Unknown";
                    finalMessage = finalMessage.replace("[PlayerName-" + i + "]", playerName);
                    finalMessage = finalMessage.replace("[Amount-" + i + "]", String.valueOf(playerEntry.getValue()));
                } else {
                    finalMessage = finalMessage.replace("[PlayerName-" + i + "]", "None");
                    finalMessage = finalMessage.replace("[Amount-" + i + "]", "0");
                }
            }

            // Replace personal placeholders for all online players
            for (Player player : Bukkit.getServer().getOnlinePlayers()) {
                int playerPosition = -1;
                // This starts from the tracker's value and is replaced by the ranking entry when
                // the player appears there.
                int playerAmount = plugin.getQuestManager().getQuestTracker().getPlayerProgress(questId, player.getUniqueId());

                for (int i = 0; i < sortedProgress.size(); i++) {
                    if (sortedProgress.get(i).getKey().equals(player.getUniqueId())) {
                        playerPosition = i + 1;
                        playerAmount = sortedProgress.get(i).getValue();
                        break;
                    }
                }
                // A player missing from the ranking is placed one past the last, so with 4 ranked
                // entries the position is 5.
                if (playerPosition == -1) playerPosition = sortedProgress.size() + 1;

                // A per-player copy keeps finalMessage's own [My-...] placeholders intact for the
                // next player.
                String playerMessage = finalMessage.replace("[My-Position]", String.valueOf(playerPosition));
                playerMessage = playerMessage.replace("[My-Amount]", String.valueOf(playerAmount));
                playerMessage = ColorSystem.colorize(playerMessage);
                player.sendMessage(playerMessage);
            }
        }
    }

    /**
     * Sends progress messages to players for quests at configured thresholds.
     */
    private void sendProgressMessages() {

        if (!plugin.getConfig().getBoolean("MrCommunityQuest.ProgressMessages.Enabled", true)) {
            return;
        }

        Set<Integer> progressThresholds = new TreeSet<>();
        // Entries that do not parse are skipped without a message, so "10, x, 50" yields {10, 50}.
        String[] progressStrings = plugin.getConfig().getString("MrCommunityQuest.ProgressMessages.Progress", "10,20,30,40,50,60,70,80,90").split(",");
        for (String progressStr : progressStrings) {
            try {
                progressThresholds.add(Integer.parseInt(progressStr.trim()));
            } catch (NumberFormatException ignored) {}
        }

        Map<String, Long> activeQuests = plugin.getQuestGUI().getActiveQuests();
        if (activeQuests.isEmpty()) {
            return;
        }

        for (Player player : Bukkit.getServer().getOnlinePlayers()) {
            playerLastProgress.putIfAbsent(player.getUniqueId(), new HashSet<>());

            for (Map.Entry<String, Long> entry : activeQuests.entrySet()) {
                String questId = entry.getKey();
                lastPlayerProgress.putIfAbsent(questId, new HashMap<>());
                Map<UUID, Integer> questLastProgress = lastPlayerProgress.get(questId);

                ConfigurationSection questSection = plugin.getQuestsConfig().getConfigurationSection("MrCommunityQuest.Quests." + questId + ".Quest");
                if (questSection == null) continue;

                ConfigurationSection messagesSection = questSection.getConfigurationSection("Messages");
                if (messagesSection == null) continue;

                if (!messagesSection.contains("Progress")) continue;

                int requiredAmount = questSection.getInt("Amount", 0);
                int totalProgress = plugin.getQuestManager().getQuestTracker().getQuestProgress(questId).values().stream().mapToInt(Integer::intValue).sum();
                if (requiredAmount <= 0) continue;

                int percentage = (int)Math.floor((totalProgress * 100.0) / requiredAmount);
                // The baseline is overwritten before the comparison below, so it advances even
                // when nothing is sent. A player seen for the first time starts from 0, so a quest
                // already at 45% crosses 10 through 40 on the first pass.
                int lastPercentage = questLastProgress.getOrDefault(player.getUniqueId(), 0);
                questLastProgress.put(player.getUniqueId(), percentage);

                if (percentage <= lastPercentage) continue;

                // Every crossed threshold not yet announced is announced, lowest first, by the same
                // per-player message as an immediate one, which also marks it.
                for (Integer threshold : progressThresholds) {
                    if (lastPercentage < threshold && percentage >= threshold) {
                        String thresholdKey = questId + "_" + threshold;
                        // sentThresholds is keyed by quest, not by player, so the first online
                        // player whose pass crosses a threshold triggers the only announcement
                        // for it. Later players' passes find it already marked.
                        if (!sentThresholds.contains(thresholdKey)) {
                            sendImmediateProgressMessage(questId, threshold);
                        }
                    }
                }
            }
        }
    }

    /**
     * Stops the progress message updater task.
     */
    public void stopProgressMessageUpdater() {
        if (progressMessageTask != null) {
            progressMessageTask.cancel();
        }
    }

    /**
     * Resets the progress tracking for a player.
     *
     * @param playerId The player's UUID.
     */
    public void resetPlayerProgress(UUID playerId) {
        // Removing the player's baselines makes their next pass compare against 0 again.
        playerLastProgress.remove(playerId);
        for (Map<UUID, Integer> questProgress : lastPlayerProgress.values()) {
            questProgress.remove(playerId);
        }
    }

    /**
     * Resets the progress thresholds for a quest.
     *
     * @param questId The quest identifier.
     */
    public void resetQuestThresholds(String questId) {
        // Drops every "questId_threshold" key, and no other quest's whose id only starts the
        // same, so the quest's thresholds can be announced again. Clearing the baselines restarts
        // comparisons at 0.
        sentThresholds.removeIf(key -> key.startsWith(questId + "_") && key.lastIndexOf('_') == questId.length());
        lastPlayerProgress.remove(questId);
    }
}
