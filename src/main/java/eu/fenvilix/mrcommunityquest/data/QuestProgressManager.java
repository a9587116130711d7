/*
 * Keeps every quest's progress in a single quest_progress.yml. Each quest sits under
 * "quests.<id>", with per-player amounts under "players.<uuid>" and an "end-time" in epoch
 * milliseconds. The file is read once when the object is built. Every setter changes only the
 * in-memory configuration until saveProgress writes it back, so anything set but not saved is
 * lost.
 */
package eu.fenvilix.mrcommunityquest.data;

import eu.fenvilix.mrcommunityquest.MrCommunityQuest;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

public class QuestProgressManager {
    private final MrCommunityQuest plugin;
    private final File progressFile;
    /**
     * Not final because loadProgress assigns it; after construction it is never null.
     */
    private YamlConfiguration progressConfig;

    public QuestProgressManager(MrCommunityQuest plugin) {
        this.plugin = plugin;
        this.progressFile = new File(plugin.getDataFolder(), "quest_progress.yml");
        loadProgress();
    }

    private void loadProgress() {
        // With no file yet, progress starts empty; the file only appears after the first
        // saveProgress.
        if (!progressFile.exists()) {
            progressConfig = new YamlConfiguration();
            return;
        }

        try {
            progressConfig = YamlConfiguration.loadConfiguration(progressFile);
        } catch (Exception e) {
            progressConfig = new YamlConfiguration();
        }
    }

    public void saveProgress() {
        try {
            progressConfig.save(progressFile);
        } catch (IOException e) {
            plugin.getLogger().warning("Error saving quest progress: " + e.getMessage());
        }
    }

    public Map<UUID, Integer> getQuestProgress(String questId) {
        Map<UUID, Integer> progress = new HashMap<>();

        // If the quest or its players section is missing, this returns an empty map rather than
        // null.
        if (!progressConfig.contains("quests." + questId + ".players")) {
            return progress;
        }

        ConfigurationSection playersSection = progressConfig.getConfigurationSection("quests." + questId + ".players");
        if (playersSection == null) {
            return progress;
        }

        // Walks only the direct children, which are UUID strings. Keys that are not valid UUIDs
        // are skipped silently, and amounts of zero or less are left out. For example, {a: 3, b:
        // 0} yields only a mapped to 3.
        for (String playerIdStr : playersSection.getKeys(false)) {
            try {
                UUID playerId = UUID.fromString(playerIdStr);
                int amount = playersSection.getInt(playerIdStr, 0);
                if (amount > 0) {
                    progress.put(playerId, amount);
                }
            } catch (IllegalArgumentException e) {
            }
        }

        return progress;
    }

    public int getPlayerProgress(String questId, UUID playerId) {
        // Returns 0 when the player or quest has no entry.
        return progressConfig.getInt("quests." + questId + ".players." + playerId.toString(), 0);
    }

    public void setPlayerProgress(String questId, UUID playerId, int amount) {
        progressConfig.set("quests." + questId + ".players." + playerId.toString(), amount);
    }

    /**
     * Reads, adds and writes back: a stored 3 plus 2 becomes 5. Nothing is saved to disk here.
     */
    public void addPlayerProgress(String questId, UUID playerId, int amount) {
        int current = getPlayerProgress(questId, playerId);
        setPlayerProgress(questId, playerId, current + amount);
    }

    public long getQuestEndTime(String questId) {
        // 0 means no end time has been set.
        return progressConfig.getLong("quests." + questId + ".end-time", 0);
    }

    public void setQuestEndTime(String questId, long endTime) {
        progressConfig.set("quests." + questId + ".end-time", endTime);
    }

    public void removeQuestProgress(String questId) {
        // Setting null removes the quest's whole subtree, including every player amount and its
        // end-time.
        progressConfig.set("quests." + questId, null);
    }

    public boolean isQuestActive(String questId) {
        long endTime = getQuestEndTime(questId);
        // Active only if an end time is set and still in the future. An end time of 0, or any past
        // time, is inactive.
        return endTime > 0 && endTime > System.currentTimeMillis();
    }
}
