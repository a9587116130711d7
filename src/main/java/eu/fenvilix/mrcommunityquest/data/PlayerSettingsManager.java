/*
 * Caches PlayerSettings per UUID and stores each as a YAML file in a "settings" subfolder, using
 * the same pattern as the stats manager. Settings are loaded when first requested and kept in
 * memory. Saves write only cached entries, and removing an entry from the cache does not save it.
 * toggleActionBar is the only method here that changes a value, and it saves right away.
 */
package eu.fenvilix.mrcommunityquest.data;

import eu.fenvilix.mrcommunityquest.MrCommunityQuest;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.configuration.file.YamlConfiguration;

public class PlayerSettingsManager {
    private final MrCommunityQuest plugin;
    private final File settingsFolder;
    private final Map<UUID, PlayerSettings> playerSettingsCache;

    public PlayerSettingsManager(MrCommunityQuest plugin) {
        this.plugin = plugin;
        this.settingsFolder = new File(plugin.getDataFolder(), "settings");
        this.playerSettingsCache = new HashMap<>();

        if (!settingsFolder.exists()) {
            settingsFolder.mkdirs();
        }
    }

    public PlayerSettings getPlayerSettings(UUID playerId) {
        // A cache hit returns the shared instance, so changes made through it appear in later
        // saves.
        if (playerSettingsCache.containsKey(playerId)) {
            return playerSettingsCache.get(playerId);
        }

        PlayerSettings settings = loadPlayerSettings(playerId);
        playerSettingsCache.put(playerId, settings);
        return settings;
    }

    private PlayerSettings loadPlayerSettings(UUID playerId) {
        File settingsFile = new File(settingsFolder, playerId.toString() + ".yml");

        // A missing file gives defaults: action bar on and no completed quests.
        if (!settingsFile.exists()) {
            return new PlayerSettings(playerId);
        }

        try {
            YamlConfiguration config = YamlConfiguration.loadConfiguration(settingsFile);
            PlayerSettings settings = new PlayerSettings(playerId);

            // The default of true matches the constructor, so an absent key behaves like a new
            // player.
            settings.setActionBarEnabled(config.getBoolean("action-bar-enabled", true));

            // Bukkit returns an empty list for an absent key, so no null check is needed before
            // forEach.
            config.getStringList("completed-quests").forEach(settings::addCompletedQuest);

            return settings;
        } catch (Exception e) {
            return new PlayerSettings(playerId);
        }
    }

    public void savePlayerSettings(UUID playerId) {
        PlayerSettings settings = playerSettingsCache.get(playerId);
        // Uncached players are skipped, so defaults never overwrite a file that was never loaded.
        if (settings == null) return;

        File settingsFile = new File(settingsFolder, playerId.toString() + ".yml");

        try {
            YamlConfiguration config = new YamlConfiguration();

            config.set("action-bar-enabled", settings.isActionBarEnabled());
            // Stored as a list so that getStringList can read it back
            config.set("completed-quests", new ArrayList<>(settings.getCompletedQuests()));

            config.save(settingsFile);
        } catch (IOException e) {
            plugin.getLogger().warning("Error saving player settings " + settingsFile.getName() + ": " + e.getMessage());
        }
    }

    public void saveAllPlayerSettings() {
        for (UUID playerId : playerSettingsCache.keySet()) {
            savePlayerSettings(playerId);
        }
    }

    /**
     * Dropped without saving; call savePlayerSettings first to keep changes.
     */
    public void removePlayerSettingsFromCache(UUID playerId) {
        playerSettingsCache.remove(playerId);
    }

    /**
     * Loads and caches the settings if needed, flips the flag (for example true to false), and
     * writes the file at once instead of waiting for a bulk save.
     */
    public void toggleActionBar(UUID playerId) {
        PlayerSettings settings = getPlayerSettings(playerId);
        settings.setActionBarEnabled(!settings.isActionBarEnabled());
        savePlayerSettings(playerId);
    }
}
