package eu.fenvilix.mrcommunityquest.managers;

import eu.fenvilix.mrcommunityquest.MrCommunityQuest;

import java.io.File;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Loads the plugin's YAML files from its data folder. A file that is missing there is first
 * written from the copy in the plugin jar.
 */
public class ConfigManager {

    private final MrCommunityQuest plugin;

    public ConfigManager(MrCommunityQuest plugin) {
        this.plugin = plugin;
    }

    /**
     * Writes config.yml from the jar when absent; getConfig() then reads it.
     */
    public void loadConfig() {
        plugin.saveDefaultConfig();
    }

    public void reloadConfig() {
        plugin.saveDefaultConfig();
        plugin.reloadConfig();
    }

    public FileConfiguration loadQuestsConfig() {
        return loadFile("quests.yml");
    }

    public FileConfiguration loadGUIConfig() {
        return loadFile("gui.yml");
    }

    /**
     * Each call reads the file again, so the result reflects edits made since the last load.
     */
    FileConfiguration loadFile(String name) {
        File file = new File(plugin.getDataFolder(), name);
        if (!file.exists()) {
            plugin.saveResource(name, false);
        }
        return YamlConfiguration.loadConfiguration(file);
    }
}
