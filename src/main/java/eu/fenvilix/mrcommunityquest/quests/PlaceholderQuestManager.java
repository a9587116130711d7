package eu.fenvilix.mrcommunityquest.quests;

import eu.fenvilix.mrcommunityquest.MrCommunityQuest;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

/**
 * Manager for PlaceholderAPI integration with quests
 * Handles tracking and updating placeholder values for quests
 */
public class PlaceholderQuestManager {

    private final MrCommunityQuest plugin;
    /**
     * Baseline per quest and player. Progress not yet counted is the distance from this value, so
     * overwriting it restarts that player's count from zero.
     */
    private final Map<String, Map<UUID, Double>> initialPlaceholderValues; // Map<QuestId, Map<PlayerUUID, InitialValue>>
    /**
     * Latest parsed reading, refreshed on every timer run.
     */
    private final Map<String, Map<UUID, Double>> currentPlaceholderValues; // Map<QuestId, Map<PlayerUUID, CurrentValue>>
    /**
     * Held so the timer can be cancelled. start and stop keep at most one timer running.
     */
    private BukkitTask updateTask;

    // File to store placeholder data
    private File placeholderDataFile;

    public PlaceholderQuestManager(MrCommunityQuest plugin) {
        this.plugin = plugin;
        this.initialPlaceholderValues = new HashMap<>();
        this.currentPlaceholderValues = new HashMap<>();

        // Initialize placeholder data file
        placeholderDataFile = new File(plugin.getDataFolder(), "placeholder_data.yml");

        // Load existing placeholder values
        loadPlaceholderData();
    }

    /**
     * Start the task that updates placeholder values
     */
    public void startPlaceholderUpdateTask() {
        // A running timer is kept, so repeated starts neither stack update loops nor put off its
        // first run. The 100-tick delay and period equal 5 seconds at 20 ticks per second, and the
        // timer runs on the main server thread.
        if (updateTask != null) {
            return;
        }

        // Run task every 5 seconds to update placeholder values
        updateTask = Bukkit.getScheduler().runTaskTimer(plugin, this::updatePlaceholderValues, 100L, 100L);
    }

    /**
     * Stop the placeholder update task
     */
    public void stopPlaceholderUpdateTask() {
        if (updateTask != null) {
            updateTask.cancel();
            // Cleared so a later stop does nothing and a later start sees that no timer is
            // running.
            updateTask = null;
        }
    }

    /**
     * Initialize placeholder values for a quest
     *
     * @param questId Quest ID to initialize placeholders for
     */
    public void initializeQuest(String questId) {
        FileConfiguration questsConfig = plugin.getQuestsConfig();
        if (questsConfig == null) return;

        ConfigurationSection questSection = questsConfig.getConfigurationSection("MrCommunityQuest.Quests." + questId + ".Quest");
        if (questSection == null) return;

        String provider = questSection.getString("Provider", "VANILLA");
        // Only quests whose provider is PLACEHOLDERAPI, in any case, are tracked here. The default
        // VANILLA is skipped.
        if (!"PLACEHOLDERAPI".equalsIgnoreCase(provider)) return;

        String placeholder = questSection.getString("Placeholder", "");
        if (placeholder.isEmpty()) return;

        // Initialize maps for this quest
        initialPlaceholderValues.putIfAbsent(questId, new HashMap<>());
        // putIfAbsent keeps any baselines already captured. The loop below then overwrites the
        // baseline of every eligible online player.
        currentPlaceholderValues.putIfAbsent(questId, new HashMap<>());

        // Initialize for all online players that can participate
        for (Player player : Bukkit.getServer().getOnlinePlayers()) {
            if (canPlayerParticipateInQuest(player, questId)) {
                // Re-initializing sets this player's baseline to the current reading, so earlier
                // gains stop counting.
                initializePlayerPlaceholderValue(questId, player, placeholder);
            }
        }
    }

    /**
     * Initialize placeholder value for a player
     *
     * @param questId Quest ID
     * @param player  Player to initialize for
     * @param placeholder Placeholder to initialize
     */
    public void initializePlayerPlaceholderValue(String questId, Player player, String placeholder) {
        // Get the initial placeholder value
        String valueStr = PlaceholderAPI.setPlaceholders(player, placeholder);
        // Unreadable output becomes 0.0, and that 0.0 then serves as the baseline.
        double value = parsePlaceholderValue(valueStr);

        // Store initial value
        initialPlaceholderValues.computeIfAbsent(questId, k -> new HashMap<>())
                                .put(player.getUniqueId(), value);

        // Also set as current value
        currentPlaceholderValues.computeIfAbsent(questId, k -> new HashMap<>())
                                 .put(player.getUniqueId(), value);
    }

    /**
     * Check if a player can participate in a quest
     *
     * @param player  Player to check
     * @param questId Quest ID to check
     * @return true if player can participate
     */
    private boolean canPlayerParticipateInQuest(Player player, String questId) {
        FileConfiguration questsConfig = this.plugin.getQuestsConfig();
        // A missing config or quest section means no restriction, and an empty Permission also
        // allows everyone.
        if (questsConfig == null) return true;

        ConfigurationSection questSection = questsConfig.getConfigurationSection("MrCommunityQuest.Quests." + questId + ".Quest");
        if (questSection == null) return true;

        String permission = questSection.getString("Permission", "");
        if (!permission.isEmpty()) {
            return player.hasPermission(permission);
        }

        return true;
    }

    /**
     * Parse a placeholder value to a double
     *
     * @param valueStr String value to parse
     * @return Parsed double value
     */
    private double parsePlaceholderValue(String valueStr) {
        if (valueStr == null || valueStr.isEmpty()) {
            return 0.0;
        }

        // Handle common invalid values
        if (valueStr.equalsIgnoreCase("invalid") ||
            valueStr.equalsIgnoreCase("null") ||
            valueStr.equalsIgnoreCase("undefined") ||
            valueStr.equalsIgnoreCase("none")) {
            // Placeholder outputs that stand for "no value" are treated as 0 instead of being
            // parsed.
            return 0.0;
        }

        try {
            // parseDouble ignores surrounding whitespace and accepts "12.5". Text such as "1,234"
            // or "12.5k" throws and ends as 0.0.
            return Double.parseDouble(valueStr);
        } catch (NumberFormatException e) {
            // If we can't parse as double, return 0
            return 0.0;
        }
    }

    /**
     * Update placeholder values for all quests
     */
    private void updatePlaceholderValues() {
        // Timer body. For each active PLACEHOLDERAPI quest, this re-reads every eligible online
        // player's placeholder and reports the change since that player's baseline.
        FileConfiguration questsConfig = this.plugin.getQuestsConfig();
        if (questsConfig == null) return;

        ConfigurationSection questsSection = questsConfig.getConfigurationSection("MrCommunityQuest.Quests");
        if (questsSection == null) return;

        // Process each quest
        for (String questKey : questsSection.getKeys(false)) {
            ConfigurationSection questSection = questsSection.getConfigurationSection(questKey + ".Quest");
            if (questSection == null) continue;

            String provider = questSection.getString("Provider", "VANILLA");
            if (!"PLACEHOLDERAPI".equalsIgnoreCase(provider)) continue;

            // Check if this quest is active
            if (!this.plugin.getQuestGUI().isQuestActive(questKey)) continue;

            String placeholder = questSection.getString("Placeholder", "");
            if (placeholder.isEmpty()) continue;

            // When true, drops below the baseline count instead of rises. A value going from 500
            // to 380 gives 120.
            boolean trackDecreases = questSection.getBoolean("TrackDecreases", false);

            // Update placeholder values for all online players that can participate
            for (Player player : Bukkit.getServer().getOnlinePlayers()) {
                // Skip players without permission
                if (!canPlayerParticipateInQuest(player, questKey)) continue;

                // Get the player's UUID
                UUID playerId = player.getUniqueId();

                // Get the current placeholder value
                String valueStr = PlaceholderAPI.setPlaceholders(player, placeholder);
                double currentValue = parsePlaceholderValue(valueStr);

                // Update current value
                currentPlaceholderValues.computeIfAbsent(questKey, k -> new HashMap<>())
                                        .put(playerId, currentValue);

                // Get initial value for this player
                Map<UUID, Double> questInitialValues = initialPlaceholderValues.get(questKey);
                // Without a baseline map for the quest, no progress is reported. initializeQuest,
                // initializePlayerPlaceholderValue or onPlayerJoin create that map.
                if (questInitialValues == null) continue;

                Double initialValue = questInitialValues.get(playerId);
                if (initialValue == null) {
                    // If we don't have an initial value yet, set it now and use the current value
                    initializePlayerPlaceholderValue(questKey, player, placeholder);
                    // A first reading becomes the baseline, so the player starts at 0 progress.
                    initialValue = currentValue;
                }

                // Calculate progress based on difference between current and initial values
                int progress;
                // The result is truncated toward zero and never negative. Initial 10.0 and current
                // 13.7 give 3. Current 8 gives 0, or 2 when decreases are tracked.
                if (trackDecreases) {
                    // For decreases, calculate how much it has decreased from initial value
                    progress = (int)Math.max(0, initialValue - currentValue);
                } else {
                    // For increases, calculate how much it has increased from initial value
                    progress = (int)Math.max(0, currentValue - initialValue);
                }

                CommunityQuestManager questManager = this.plugin.getQuestManager();
                if (questManager != null) {
                    // The baseline moves on by what is counted now, so each run adds only the
                    // change not yet counted.
                    questInitialValues.put(playerId, trackDecreases ? initialValue - progress : initialValue + progress);
                    questManager.getQuestTracker().updateProgress(questKey, playerId, progress);

                    // Check if quest is completed
                    if (questManager.getQuestTracker().isQuestCompleted(questKey)) {
                        // Completion runs in a fixed order: rewards, save, reset, clear
                        // thresholds, end quest, then broadcast. This is checked inside the player
                        // loop, right after this player's update; the remaining players of this
                        // run are not handled for the ended quest.
                        questManager.getRewardsManager().distributeRewards(questKey);
                        // Save the quest progress BEFORE resetting it
                        questManager.getQuestTracker().saveQuestProgress();
                        questManager.getQuestTracker().resetQuestProgress(questKey);

                        // Clear all messaging thresholds for this quest
                        if (this.plugin.getProgressMessageManager() != null) {
                            this.plugin.getProgressMessageManager().resetQuestThresholds(questKey);
                        }

                        // Change quest state to COMPLETED
                        if (this.plugin.getQuestGUI() != null) {
                            this.plugin.getQuestGUI().endQuest(questKey);
                        }

                        // Falls back to "Quest <key>" when no QuestName is set. The name replaces
                        // [quest] in the broadcast text.
                        String questName = questSection.getString("QuestName", "Quest " + questKey);
                        if (this.plugin.getServer() != null && this.plugin.getMessageManager() != null) {
                            this.plugin.getServer().broadcastMessage(
                                this.plugin.getMessageManager().getMessage("quests.quest-completed-broadcast").replace("[quest]", questName)
                            );
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Clean up placeholder data for a completed quest
     *
     * @param questId Quest ID to clean up
     */
    public void cleanupQuest(String questId) {
        // Remove initial values for this quest
        initialPlaceholderValues.remove(questId);

        // Remove current values for this quest
        currentPlaceholderValues.remove(questId);

        // Update placeholder data file
        savePlaceholderData();
    }

    /**
     * Save placeholder data to file (currently does nothing)
     */
    public void savePlaceholderData() {
    }

    /**
     * Load placeholder data from file (currently does nothing)
     */
    public void loadPlaceholderData() {
    }

    /**
     * Handle player join event to update initial placeholder values
     *
     * @param player Player who joined
     */
    public void onPlayerJoin(Player player) {
        // A baseline taken before is kept, so a change not yet counted at a quit still counts; a
        // player without one starts from the value read at this join.
        FileConfiguration questsConfig = this.plugin.getQuestsConfig();
        if (questsConfig == null) return;

        ConfigurationSection questsSection = questsConfig.getConfigurationSection("MrCommunityQuest.Quests");
        if (questsSection == null) return;

        // Check each quest
        for (String questKey : questsSection.getKeys(false)) {
            ConfigurationSection questSection = questsSection.getConfigurationSection(questKey + ".Quest");
            if (questSection == null) continue;

            String provider = questSection.getString("Provider", "VANILLA");
            if (!"PLACEHOLDERAPI".equalsIgnoreCase(provider)) continue;

            // Check if this quest is active
            if (!this.plugin.getQuestGUI().isQuestActive(questKey)) continue;

            // Skip players without permission
            if (!canPlayerParticipateInQuest(player, questKey)) continue;

            // Get placeholder
            String placeholder = questSection.getString("Placeholder", "");
            // An empty Placeholder leaves the quest untracked for this player.
            if (placeholder.isEmpty()) continue;

            // Initialize placeholder value for this player
            String valueStr = PlaceholderAPI.setPlaceholders(player, placeholder);
            double value = parsePlaceholderValue(valueStr);

            // Store initial and current values
            initialPlaceholderValues.computeIfAbsent(questKey, k -> new HashMap<>())
                                    .putIfAbsent(player.getUniqueId(), value);
            currentPlaceholderValues.computeIfAbsent(questKey, k -> new HashMap<>())
                                     .put(player.getUniqueId(), value);
        }
    }
}
