/*
 * Keeps community quests rotating on two Bukkit timers. One timer runs whether or not AutoSchedule
 * is enabled, and every 100 ticks it asks the placeholder quest manager to run its update. The
 * other timer is started only when AutoSchedule.Enabled is true; every 600 ticks it ends quests
 * that are past their end time or whose summed progress meets Amount, then starts random quests
 * until MaxActiveQuests are running. Ending a quest pays rewards, saves progress, ends the quest
 * in the GUI and broadcasts the outcome. Starting draws from quests that are neither active nor in
 * usedQuests, restarts the rotation once all are used, and leaves out provider kinds that already
 * have a running quest.
 */
package eu.fenvilix.mrcommunityquest.scheduler;

import eu.fenvilix.mrcommunityquest.MrCommunityQuest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.scheduler.BukkitTask;

public class AutoScheduler {

    private final MrCommunityQuest plugin;
    /**
     * Each task field holds its running timer or null, so every start can cancel its predecessor
     * and no timer runs twice.
     */
    private BukkitTask schedulerTask;
    private BukkitTask placeholderUpdateTask;
    /**
     * Holds the quests started in the current rotation; it lives only in this object and is
     * cleared once every configured quest not running has been used.
     */
    private final Set<String> usedQuests;

    public AutoScheduler(MrCommunityQuest plugin) {
        this.plugin = plugin;
        this.usedQuests = new HashSet<>();
    }

    public void startScheduler() {
        // PLACEHOLDERAPI quests advance whatever AutoSchedule says; only the automatic starting
        // and ending of quests follows it.
        startPlaceholderUpdateTask();

        // When disabled, an earlier main timer is not cancelled here; reload calls stopScheduler
        // first, which does cancel it.
        if (!plugin.getConfig().getBoolean("MrCommunityQuest.AutoSchedule.Enabled", true)) {
            return;
        }

        if (schedulerTask != null) {
            schedulerTask.cancel();
        }

        // Delay 20 ticks and period 600 ticks: at the normal 20 ticks per second the first check
        // runs after one second and then every 30 seconds, on the main server thread.
        schedulerTask = Bukkit.getScheduler().runTaskTimer(plugin, this::checkAndScheduleQuests, 20L, 600L);
    }

    public void stopScheduler() {
        if (schedulerTask != null) {
            schedulerTask.cancel();
            schedulerTask = null;
        }
        if (placeholderUpdateTask != null) {
            placeholderUpdateTask.cancel();
            placeholderUpdateTask = null;
        }
    }
    
    private void startPlaceholderUpdateTask() {
        if (placeholderUpdateTask != null) {
            placeholderUpdateTask.cancel();
        }
        
        // The first run comes after 100 ticks and then every 100 ticks, about every 5 seconds.
        placeholderUpdateTask = Bukkit.getScheduler().runTaskTimer(plugin, this::updatePlaceholderQuests, 100L, 100L);
    }
    
    private void updatePlaceholderQuests() {
        // The null checks let the timer tick and do nothing before the quest manager exists.
        if (plugin.getQuestManager() != null && plugin.getQuestManager().getPlaceholderQuestManager() != null) {
            plugin.getQuestManager().getPlaceholderQuestManager().startPlaceholderUpdateTask();
        }
    }

    private void checkAndScheduleQuests() {
        // The flag is read again on every run, so the current config value decides whether this
        // pass does anything.
        if (plugin.getConfig() == null || !plugin.getConfig().getBoolean("MrCommunityQuest.AutoSchedule.Enabled", true)) {
            return;
        }

        // Defaults to 2 active quests when the key is unset.
        int maxActiveQuests = plugin.getConfig().getInt("MrCommunityQuest.AutoSchedule.MaxActiveQuests", 2);
        
        if (plugin.getQuestGUI() == null) {
            // QuestGUI manager not initialized yet
            return;
        }
        
        Map<String, Long> activeQuests = plugin.getQuestGUI().getActiveQuests();

        // Zkontrolovat dokončené nebo expirované questy
        checkCompletedOrExpiredQuests(activeQuests);

        // Spustit nové questy pokud je potřeba
        int questsNeeded = maxActiveQuests - activeQuests.size();
        // Example: MaxActiveQuests 2 with one entry in activeQuests gives one quest to start; a
        // gap of zero or less starts none.
        if (questsNeeded > 0) {
            startRandomQuests(questsNeeded);
        }
    }

    private void checkCompletedOrExpiredQuests(Map<String, Long> activeQuests) {
        if (activeQuests == null) {
            // Active quests is null
            return;
        }
        
        // One timestamp serves the whole pass, so every quest is judged against the same moment.
        long currentTime = System.currentTimeMillis();
        // Quests are gathered first and ended only after both loops, so endQuest never runs while
        // activeQuests is being iterated.
        List<String> completedOrExpiredQuests = new ArrayList<>();

        for (Map.Entry<String, Long> entry : activeQuests.entrySet()) {
            String questId = entry.getKey();
            Long endTime = entry.getValue();

            // Zkontrolovat, zda quest vypršel
            if (endTime <= currentTime) {
                completedOrExpiredQuests.add(questId);
            } else {
                // Kontrolovat dokončení podle celkového progressu
                if (isQuestCompleted(questId)) {
                    // A quest that has not yet expired is still ended early once its summed
                    // progress meets Amount.
                    completedOrExpiredQuests.add(questId);
                }
            }
        }

        // getActiveQuests has already dropped expired quests, so they are found by the end time
        // still stored for them until endQuest clears it.
        ConfigurationSection questsSection = plugin.getQuestsConfig().getConfigurationSection("MrCommunityQuest.Quests");
        if (questsSection != null) {
            for (String questId : questsSection.getKeys(false)) {
                long storedEndTime = plugin.getQuestProgressManager().getQuestEndTime(questId);
                // Quests still in activeQuests were judged by the first loop, so this check cannot
                // list them twice; a stored end time of zero or less is skipped.
                if (!activeQuests.containsKey(questId) && storedEndTime > 0 && storedEndTime <= currentTime) {
                    completedOrExpiredQuests.add(questId);
                }
            }
        }

        for (String questId : completedOrExpiredQuests) {
            endQuest(questId);
        }
    }

    /**
     * Applies the same rule as QuestTracker.isQuestCompleted, reached through the quest manager:
     * the summed progress of all players meets Amount, which defaults to 0.
     */
    private boolean isQuestCompleted(String questId) {
        if (plugin.getQuestsConfig() == null) {
            return false;
        }
        
        ConfigurationSection questSection = plugin.getQuestsConfig().getConfigurationSection("MrCommunityQuest.Quests." + questId + ".Quest");
        if (questSection == null) {
            return false;
        }
        
        if (plugin.getQuestManager() == null || plugin.getQuestManager().getQuestTracker() == null) {
            return false;
        }
        
        int requiredAmount = questSection.getInt("Amount", 0);
        Map<UUID, Integer> questProgress = plugin.getQuestManager().getQuestTracker().getQuestProgress(questId);
        if (questProgress == null) {
            return false;
        }
        
        int totalProgress = questProgress.values().stream().mapToInt(Integer::intValue).sum();
        return totalProgress >= requiredAmount;
    }

    /**
     * Order matters here. Rewards are paid from the current progress before it is saved, and
     * completion is read from that same progress before endQuest clears it for the
     * completed-or-expired broadcast. The quest stays in usedQuests, so it is not picked again
     * before the rotation finishes.
     */
    private void endQuest(String questId) {
        // Without the rewards manager or the GUI, nothing else in this method runs: no rewards, no
        // ending and no broadcast.
        if (plugin.getRewardsManager() == null || plugin.getQuestGUI() == null) {
            // Required managers not initialized yet
            return;
        }
        
        // Cleanup PlaceholderAPI tracking for this quest
        if (plugin.getQuestManager() != null && plugin.getQuestManager().getPlaceholderQuestManager() != null) {
            // Placeholder tracking for the quest is cleaned up before any rewards are paid.
            plugin.getQuestManager().getPlaceholderQuestManager().cleanupQuest(questId);
        }
        
        // Rewards are worked out from the progress map as it stands at this moment.
        plugin.getRewardsManager().distributeRewards(questId);
        
        // Save quest progress
        if (plugin.getQuestManager() != null && plugin.getQuestManager().getQuestTracker() != null) {
            plugin.getQuestManager().getQuestTracker().saveQuestProgress();
        }
        
        boolean completed = isQuestCompleted(questId);
        // completed has to be read on the line above, before this call ends the quest.
        plugin.getQuestGUI().endQuest(questId);
        
        if (plugin.getQuestsConfig() != null) {
            ConfigurationSection questSection = plugin.getQuestsConfig().getConfigurationSection("MrCommunityQuest.Quests." + questId + ".Quest");
            if (questSection != null) {
                // A quest without QuestName is announced as "Quest " plus its id, for example
                // "Quest mining".
                String questName = questSection.getString("QuestName", "Quest " + questId);
                
                if (plugin.getServer() != null && plugin.getMessageManager() != null) {
                    // Either broadcast replaces [quest] in the configured message with the quest
                    // name.
                    if (completed) {
                        plugin.getServer().broadcastMessage(plugin.getMessageManager().getMessage("quests.quest-completed-broadcast")
                                .replace("[quest]", questName));
                    } else {
                        plugin.getServer().broadcastMessage(plugin.getMessageManager().getMessage("quests.quest-expired-broadcast")
                                .replace("[quest]", questName));
                    }
                }
            }
        }
        
        // Reset progress message tracking for this quest
        if (plugin.getProgressMessageManager() != null) {
            // Threshold tracking for the quest is reset as the last step, after the outcome has
            // been broadcast.
            plugin.getProgressMessageManager().resetQuestThresholds(questId);
        }
    }

    /**
     * count is how many quests to start; fewer start when fewer candidates remain after filtering.
     */
    private void startRandomQuests(int count) {
        if (plugin.getQuestsConfig() == null || plugin.getQuestGUI() == null) {
            // Required configs not initialized yet
            return;
        }
        
        ConfigurationSection questsSection = plugin.getQuestsConfig().getConfigurationSection("MrCommunityQuest.Quests");
        if (questsSection == null) {
            return;
        }

        Set<String> availableQuests = new HashSet<>(questsSection.getKeys(false));
        // Removing active quests keeps a running quest from being started a second time.
        availableQuests.removeAll(plugin.getQuestGUI().getActiveQuests().keySet());
        availableQuests.removeAll(usedQuests);

        // Once every quest not running has been used, the rotation restarts: with quests A, B and
        // C, A and B used and C active, the set is empty, so usedQuests is cleared and A and B
        // become candidates again.
        if (availableQuests.isEmpty()) {
            usedQuests.clear();
            availableQuests.addAll(questsSection.getKeys(false));
            availableQuests.removeAll(plugin.getQuestGUI().getActiveQuests().keySet());
        }

        // Filtering comes after any refill, so this pass may still end up with no candidate and
        // start nothing.
        filterDonateQuests(availableQuests, questsSection);

        List<String> questList = new ArrayList<>(availableQuests);
        // Shuffling a list copy gives a random pick; the first count entries that have a Quest
        // section are started.
        Collections.shuffle(questList);

        int started = 0;
        for (String questId : questList) {
            if (started >= count) {
                break;
            }

            ConfigurationSection questSection = questsSection.getConfigurationSection(questId + ".Quest");
            if (questSection != null) {
                // TimeToEndQuest is in minutes and defaults to 600; 600 × 60L gives 36000 seconds,
                // and the long literal keeps the product in long arithmetic.
                int durationMinutes = questSection.getInt("TimeToEndQuest", 600);
                long durationSeconds = durationMinutes * 60L;
                
                // Get provider for PlaceholderAPI quest initialization
                String provider = questSection.getString("Provider", "VANILLA");
                // PLACEHOLDERAPI quests are initialised with the placeholder quest manager before
                // the GUI starts them.
                if ("PLACEHOLDERAPI".equalsIgnoreCase(provider) && plugin.getQuestManager() != null && plugin.getQuestManager().getPlaceholderQuestManager() != null) {
                    // Initialize PlaceholderAPI progress tracking
                    plugin.getQuestManager().getPlaceholderQuestManager().initializeQuest(questId);
                }
                
                plugin.getQuestGUI().startQuest(questId, durationSeconds);
                // Recording the id here keeps it out of later picks until the rotation restarts.
                usedQuests.add(questId);
                
                if (plugin.getServer() != null && plugin.getMessageManager() != null) {
                    String questName = questSection.getString("QuestName", "Quest " + questId);
                    // [duration] is filled with minutes, not the seconds passed to startQuest.
                    plugin.getServer().broadcastMessage(plugin.getMessageManager().getMessage("quests.quest-started-broadcast")
                            .replace("[quest]", questName)
                            .replace("[duration]", String.valueOf(durationMinutes)));
                }
                
                // Only quests with a Quest section count toward count; ids without one are passed
                // over.
                started++;
            }
        }
    }
    
    /**
     * The five flags are read once, from quests active before this pass starts any; a candidate is
     * dropped when a quest of its kind is already running.
     */
    private void filterDonateQuests(Set<String> availableQuests, ConfigurationSection questsSection) {
        boolean vaultQuestActive = isDonateQuestTypeActive("Vault");
        boolean expQuestActive = isDonateQuestTypeActive("EXP");
        boolean levelsQuestActive = isDonateQuestTypeActive("LEVELS");
        boolean nuvotifierQuestActive = isNuVotifierQuestActive();
        boolean mrUltimateShopQuestActive = isMrUltimateShopQuestActive();
        
        Iterator<String> iterator = availableQuests.iterator();
        while (iterator.hasNext()) {
            String questId = iterator.next();
            ConfigurationSection questSection = questsSection.getConfigurationSection(questId + ".Quest");
            if (questSection != null) {
                String provider = questSection.getString("Provider", "VANILLA");
                // Provider defaults to VANILLA and Type to Vault, so a DONATE quest without a Type
                // counts as a Vault donate quest; all matches ignore case.
                String type = questSection.getString("Type", "Vault");
                
                // A DONATE quest whose Type is not Vault, EXP or LEVELS is never removed here.
                if ("DONATE".equalsIgnoreCase(provider)) {
                    // Kontrola pro různé typy donate questů
                    if (("Vault".equalsIgnoreCase(type) && vaultQuestActive) ||
                        ("EXP".equalsIgnoreCase(type) && expQuestActive) ||
                        ("LEVELS".equalsIgnoreCase(type) && levelsQuestActive)) {
                        iterator.remove();
                    }
                } else if ("NUVOTIFIER".equalsIgnoreCase(provider) && nuvotifierQuestActive) {
                    iterator.remove();
                } else if ("MRULTIMATESHOP".equalsIgnoreCase(provider) && mrUltimateShopQuestActive) {
                    iterator.remove();
                }
            }
        }
    }
    
    private boolean isMrUltimateShopQuestActive() {
        // Nejprve zkusit použít QuestManager, pokud je inicializován
        if (plugin.getQuestManager() != null) {
            // When the quest manager exists its answer is final; the scan of active quests below
            // runs only without it.
            return plugin.getQuestManager().isMrUltimateShopQuestActive();
        }
        
        // Pokud QuestManager není inicializován, kontrolovat přímo z aktivních questů
        Map<String, Long> activeQuests = plugin.getQuestGUI().getActiveQuests();
        FileConfiguration questsConfig = plugin.getQuestsConfig();
        
        if (questsConfig != null) {
            ConfigurationSection questsSection = questsConfig.getConfigurationSection("MrCommunityQuest.Quests");
            if (questsSection != null) {
                for (String questId : activeQuests.keySet()) {
                    ConfigurationSection questSection = questsSection.getConfigurationSection(questId + ".Quest");
                    if (questSection != null) {
                        String provider = questSection.getString("Provider", "VANILLA");
                        if ("MRULTIMATESHOP".equalsIgnoreCase(provider)) {
                            return true;
                        }
                    }
                }
            }
        }
        
        return false;
    }
    
    /**
     * Uses the same fallback scan as isMrUltimateShopQuestActive, matching the NUVOTIFIER provider
     * instead.
     */
    private boolean isNuVotifierQuestActive() {
        // Nejprve zkusit použít QuestManager, pokud je inicializován
        if (plugin.getQuestManager() != null) {
            return plugin.getQuestManager().isNuVotifierQuestActive();
        }
        
        // Pokud QuestManager není inicializován, kontrolovat přímo z aktivních questů
        Map<String, Long> activeQuests = plugin.getQuestGUI().getActiveQuests();
        FileConfiguration questsConfig = plugin.getQuestsConfig();
        
        if (questsConfig != null) {
            ConfigurationSection questsSection = questsConfig.getConfigurationSection("MrCommunityQuest.Quests");
            if (questsSection != null) {
                for (String questId : activeQuests.keySet()) {
                    ConfigurationSection questSection = questsSection.getConfigurationSection(questId + ".Quest");
                    if (questSection != null) {
                        String provider = questSection.getString("Provider", "VANILLA");
                        if ("NUVOTIFIER".equalsIgnoreCase(provider)) {
                            return true;
                        }
                    }
                }
            }
        }
        
        return false;
    }
    
    private boolean isDonateQuestTypeActive(String donateType) {
        // Nejprve zkusit použít QuestManager, pokud je inicializován
        if (plugin.getQuestManager() != null) {
            // A donateType other than VAULT, EXP or LEVELS matches no case and falls through to
            // the scan even when the quest manager exists.
            switch (donateType.toUpperCase()) {
                case "VAULT":
                    return plugin.getQuestManager().isDonateQuestActive();
                case "EXP":
                    return plugin.getQuestManager().isExpDonateQuestActive();
                case "LEVELS":
                    return plugin.getQuestManager().isLevelDonateQuestActive();
            }
        }
        
        // Pokud QuestManager není inicializován, kontrolovat přímo z aktivních questů
        Map<String, Long> activeQuests = plugin.getQuestGUI().getActiveQuests();
        FileConfiguration questsConfig = plugin.getQuestsConfig();
        
        if (questsConfig != null) {
            ConfigurationSection questsSection = questsConfig.getConfigurationSection("MrCommunityQuest.Quests");
            if (questsSection != null) {
                for (String questId : activeQuests.keySet()) {
                    ConfigurationSection questSection = questsSection.getConfigurationSection(questId + ".Quest");
                    if (questSection != null) {
                        String provider = questSection.getString("Provider", "VANILLA");
                        String type = questSection.getString("Type", "Vault");
                        // In the scan, a quest counts only when its provider is DONATE and its
                        // Type equals donateType, ignoring case.
                        if ("DONATE".equalsIgnoreCase(provider) && donateType.equalsIgnoreCase(type)) {
                            return true;
                        }
                    }
                }
            }
        }
        
        return false;
    }

    /**
     * Stopping first cancels both timers, including a main timer that startScheduler would leave
     * running if AutoSchedule is now disabled; starting then reads the config again.
     */
    public void reload() {
        stopScheduler();
        startScheduler();
    }
}
