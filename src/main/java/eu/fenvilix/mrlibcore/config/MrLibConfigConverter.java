package eu.fenvilix.mrlibcore.config;

import eu.fenvilix.mrlibcore.utils.MrLibConsoleSayer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Configuration converter for MrLibCore
 * 
 * <p>Converts old config formats to new versioned format with proper structure.</p>
 * <p>Per-plugin conversion rules define how to transform old keys to new keys.</p>
 */
public class MrLibConfigConverter {
    private final JavaPlugin plugin;
    private final Map<String, List<ConversionRule>> conversionRules;
    private final Map<String, List<String>> fileComments;
    
    /**
     * Conversion rule for a specific config key
     */
    @FunctionalInterface
    public interface ConversionRule {
        /**
         * Rules run in list order against one shared newConfig, so a later rule sees what earlier
         * ones wrote. An exception from a rule aborts the conversion before anything is saved.
         */
        void apply(YamlConfiguration oldConfig, MrLibYamlConfiguration newConfig);
    }
    
    /**
     * Constructor for MrLibConfigConverter
     * 
     * @param plugin the plugin instance
     */
    public MrLibConfigConverter(JavaPlugin plugin) {
        this.plugin = plugin;
        this.conversionRules = new HashMap<>();
        this.fileComments = new HashMap<>();
        // Both setups read plugin.getName(), so plugin must be assigned first. Only the current
        // plugin's rules and comments are loaded, and an unlisted plugin leaves both maps empty.
        setupConversionRules();
        setupComments();
    }
    
    /**
     * Check if conversion should be skipped for a specific plugin and config file
     * 
     * @param configName the config file name
     * @return true if conversion should be skipped
     */
    private boolean shouldSkipConversion(String configName) {
        // Names are compared exactly and case-sensitively. A plugin whose name matches none of
        // these never skips a file.
        String pluginName = plugin.getName();
        
        // MrUltimateShop: Skip converting managed files and folders
        if (pluginName.equals("MrUltimateShop")) {
            if (configName.equals("menu.yml") || configName.equals("tracker.yml") ||
                configName.equals("sell-gui.yml") || configName.equals("sell-all-gui.yml") ||
                configName.equals("buy-gui.yml") || configName.startsWith("Shops/")) {
                return true;
            }
        }
        
        // MrSellChests: Skip converting boosters.yml
        if (pluginName.equals("MrSellChests")) {
            if (configName.equals("boosters.yml")) {
                return true;
            }
        }
        
        // MrUltimateFishing: Skip converting managed files and folders
        if (pluginName.equals("MrUltimateFishing")) {
            if (configName.equals("fish.yml") || configName.equals("events.yml") ||
                configName.equals("boosters.yml") || configName.equals("rarity.yml") ||
                configName.equals("tournaments.yml") || configName.equals("delivery.yml") ||
                configName.startsWith("Menus/")) {
                return true;
            }
        }
        
        // MrUltimateJobs: Skip converting specific files and the Jobs/ and Menus/ folders
        if (pluginName.equals("MrUltimateJobs")) {
            if (configName.equals("events.yml") || configName.equals("boosters.yml") ||
                configName.equals("tournaments.yml") || configName.equals("data.yml") ||
                configName.startsWith("Jobs/") || configName.startsWith("Menus/")) {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Convert old config to new format
     * 
     * @param configName the name of the config file
     * @return true if conversion was successful
     */
    public boolean convertConfig(String configName) {
        // Check if conversion should be skipped for this plugin and config
        if (shouldSkipConversion(configName) || !conversionRules.containsKey(configName)) {
            // Skipped files, and files with no registered rules, are reported as not converted and
            // are neither backed up nor rewritten.
            return false;
        }
        
        File oldFile = new File(plugin.getDataFolder(), configName);
        
        if (!oldFile.exists()) {
            // A missing file is not an error; there is simply nothing to convert.
            return false;
        }
        
        try {
            // Create backup with timestamp in backupFiles folder
            File backupFolder = new File(plugin.getDataFolder(), "backupFiles");
            if (!backupFolder.exists()) {
                // The result of mkdirs is not checked. If the folder cannot be created, Files.copy
                // throws and the conversion fails before the original is touched.
                backupFolder.mkdirs();
            }
            
            String timestamp = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date());
            File backupFile = new File(backupFolder, configName + ".old-backup." + timestamp);
            // The backup is taken before the old file is even loaded, so every later failure
            // leaves a copy behind. The name has one-second resolution. Two conversions of the
            // same file within one second share a name, and REPLACE_EXISTING lets the second
            // overwrite the first.
            Files.copy(oldFile.toPath(), backupFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            MrLibConsoleSayer.MrSay_Info("[" + plugin.getName() + "] Backed up old " + configName + " to backupFiles/" + backupFile.getName());
            
            // Load old config
            YamlConfiguration oldConfig = YamlConfiguration.loadConfiguration(oldFile);
            
            // Create new config with conversion
            MrLibYamlConfiguration newConfig = new MrLibYamlConfiguration();
            
            // Apply conversion rules
            List<ConversionRule> rules = conversionRules.get(configName);
            // A file name with no registered list returned at the top, so rules is not null here.
            if (rules != null) {
                for (ConversionRule rule : rules) {
                    rule.apply(oldConfig, newConfig);
                }
            }
            
            // Set comments BEFORE saving
            List<String> comments = fileComments.get(configName);
            // A file with no registered comments is saved without any added comments.
            if (comments != null) {
                for (String comment : comments) {
                    // A limit of 2 splits only at the first '|', so comment text may itself
                    // contain '|'. Entries with no '|' at all give one part and are silently
                    // dropped. The part before the bar is passed as the path, including the
                    // "_HEADER_" marker.
                    String[] parts = comment.split("\\|", 2);
                    if (parts.length == 2) {
                        newConfig.addComment(parts[0], parts[1]);
                    }
                }
            }
            
            // Save converted config
            newConfig.save(oldFile);
            
            MrLibConsoleSayer.MrSay_Success("[" + plugin.getName() + "] Converted " + configName + " to new format");
            return true;
        } catch (Exception e) {
            MrLibConsoleSayer.MrSay_Error("[" + plugin.getName() + "] Failed to convert " + configName + ": " + e.getMessage());
            return false;
        }
    }
    
    /**
     * Check if a config file needs conversion
     * 
     * @param configName the name of the config file
     * @return true if the config needs conversion
     */
    public boolean needsConversion(String configName) {
        File configFile = new File(plugin.getDataFolder(), configName);
        
        if (!configFile.exists()) {
            return false;
        }
        
        YamlConfiguration config = YamlConfiguration.loadConfiguration(configFile);
        // Example: "config.yml" gives "config-version" and "messages.yml" gives
        // "messages-version". These are exactly the root keys the version rules write, so a file
        // converted once reports false on later checks. The skip lists are not consulted here;
        // convertConfig applies them.
        String versionKey = configName.replace(".yml", "") + "-version";
        
        // If it doesn't have a version key, it's an old config
        return !config.contains(versionKey);
    }
    
    /**
     * Setup conversion rules for different plugins and config files
     */
    private void setupConversionRules() {
        // MrSellChests specific conversions
        if (plugin.getName().equals("MrSellChests")) {
            setupMrSellChestsRules();
        }
        
        // MrUltimateFishing specific conversions
        if (plugin.getName().equals("MrUltimateFishing")) {
            setupMrUltimateFishingRules();
        }
        
        // MrUltimateShop specific conversions
        if (plugin.getName().equals("MrUltimateShop")) {
            setupMrUltimateShopRules();
        }
        
        // MrUltimateHoppers specific conversions
        if (plugin.getName().equals("MrUltimateHoppers")) {
            setupMrUltimateHoppersRules();
        }
        
        // MrUltimateJobs specific conversions
        if (plugin.getName().equals("MrUltimateJobs")) {
            setupMrUltimateJobsRules();
        }
        
        // MrVoteTrain specific conversions
        if (plugin.getName().equals("MrVoteTrain")) {
            setupMrVoteTrainRules();
        }
    }
    
    /**
     * Setup comments for different plugins and config files
     */
    private void setupComments() {
        // MrSellChests comments
        if (plugin.getName().equals("MrSellChests")) {
            setupMrSellChestsComments();
        }
        
        // MrUltimateFishing comments
        if (plugin.getName().equals("MrUltimateFishing")) {
            setupMrUltimateFishingComments();
        }
        
        // MrUltimateShop comments
        if (plugin.getName().equals("MrUltimateShop")) {
            setupMrUltimateShopComments();
        }
    }
    
    /**
     * Setup conversion rules for MrSellChests
     */
    private void setupMrSellChestsRules() {
        // config.yml rules
        List<ConversionRule> rules = new ArrayList<>();
        
        // Add version
        rules.add((oldConfig, newConfig) -> {
            // The version key is written first, and it is what needsConversion looks for on the
            // next start.
            newConfig.set("config-version", 1);
        });
        
        // Copy all old keys, moving SellChests and SettingsMenu under MrSellChests
        rules.add((oldConfig, newConfig) -> {
            for (String key : oldConfig.getKeys(true)) {
                if (!oldConfig.isConfigurationSection(key)) {
                    Object value = oldConfig.get(key);
                    
                    // Skip if already has prefix
                    if (key.startsWith("MrSellChests.")) {
                        newConfig.set(key, value);
                        continue;
                    }
                    
                    // Move these sections under MrSellChests, keep the rest as is
                    if (key.startsWith("SellChests.") || key.startsWith("SettingsMenu.")) {
                        // Only these two roots move under MrSellChests; every other key keeps its
                        // old path.
                        newConfig.set("MrSellChests." + key, value);
                    } else {
                        newConfig.set(key, value);
                    }
                }
            }
        });
        
        // Add Database section with defaults if missing
        rules.add((oldConfig, newConfig) -> {
            // This must run after the copy rule, because it checks what was copied. An existing
            // Database section, even a partial one, is kept as is and not filled in.
            if (!newConfig.contains("MrSellChests.Database")) {
                newConfig.set("MrSellChests.Database.Type", "yml");
                newConfig.set("MrSellChests.Database.SQLite.FileName", "sellchests.db");
                newConfig.set("MrSellChests.Database.MySQL.Host", "localhost");
                newConfig.set("MrSellChests.Database.MySQL.Port", 3306);
                newConfig.set("MrSellChests.Database.MySQL.Database", "sellchests");
                newConfig.set("MrSellChests.Database.MySQL.Username", "root");
                newConfig.set("MrSellChests.Database.MySQL.Password", "");
            }
        });
        
        conversionRules.put("config.yml", rules);
        
        // messages.yml rules
        List<ConversionRule> messagesRules = new ArrayList<>();
        
        // Add version
        messagesRules.add((oldConfig, newConfig) -> {
            newConfig.set("messages-version", 1);
        });
        
        // Convert messages to new format with (!message!) tags
        messagesRules.add((oldConfig, newConfig) -> {
            // getKeys(true) walks every depth. Sections fail the check below and are not written
            // themselves, so nested messages reach the new file under their full path.
            for (String key : oldConfig.getKeys(true)) {
                Object value = oldConfig.get(key);
                
                // Handle prefix specially
                if (key.equals("prefix")) {
                    newConfig.set("MrSellChests.Prefix", value);
                    continue;
                }
                
                // Convert key: only add prefix, don't change format
                if (!oldConfig.isConfigurationSection(key)) {
                    // A list (multi-line message) or other non-text value is kept as it is
                    if (!(value instanceof String)) {
                        newConfig.set("MrSellChests." + key, value);
                        continue;
                    }
                    String messageText = value.toString();
                    
                    // Add (!message!) tag if it doesn't have any special tags
                    if (!messageText.contains("(!message!)") && 
                        !messageText.contains("(!NOPREFIX!)") && 
                        !messageText.contains("(!title!)") && 
                        !messageText.contains("(!actionbar!)")) {
                        // Values that already carry a chat, title, actionbar or no-prefix tag are
                        // left untouched, so a rerun never adds a second tag.
                        messageText = "(!message!)" + messageText;
                    }
                    
                    // Keep key format, just add prefix
                    newConfig.set("MrSellChests." + key, messageText);
                }
            }
        });
        
        conversionRules.put("messages.yml", messagesRules);
    }
    
    /**
     * Setup comments for MrSellChests
     */
    private void setupMrSellChestsComments() {
        // config.yml comments
        List<String> comments = new ArrayList<>();
        
        comments.add("_HEADER_|# ========================================");
        comments.add("_HEADER_|#     MrSellChests Configuration");
        comments.add("_HEADER_|#     Version: 1.0.4");
        comments.add("_HEADER_|# ========================================");
        // Each entry is "<path>|<comment>", split at the first bar when the file is converted.
        comments.add("config-version|# Do not change this! Used for automatic config updates");
        comments.add("MrSellChests.Database|# Database settings for storing sell chest data");
        comments.add("MrSellChests.Database.Type|# Storage type: yml, sqlite, or mysql");
        comments.add("MrSellChests.Database.MySQL.Host|# MySQL host address");
        comments.add("MrSellChests.Database.MySQL.Port|# MySQL port (default: 3306)");
        comments.add("MrSellChests.Database.MySQL.Database|# MySQL database name");
        comments.add("MrSellChests.Database.MySQL.Username|# MySQL username");
        comments.add("MrSellChests.Database.MySQL.Password|# MySQL password");
        comments.add("MrSellChests.Holograms|# Hologram settings");
        comments.add("MrSellChests.Holograms.Enabled|# Enable/disable holograms above sell chests");
        comments.add("MrSellChests.Holograms.Provider|# Hologram provider: DecentHolograms, CMI, or MrLibCore");
        comments.add("MrSellChests.Holograms.UpdateInterval|# How often to update holograms (in ticks, 20 ticks = 1 second)");
        comments.add("MrSellChests.SellPrices|# Price provider settings");
        comments.add("MrSellChests.SellPrices.Provider|# Where to get item prices from: FILE, SHOPGUI+, or MrUltimateShop");
        comments.add("MrSellChests.Prefix|# Plugin message prefix");
        
        fileComments.put("config.yml", comments);
    }
    
    /**
     * Setup conversion rules for MrUltimateFishing
     */
    private void setupMrUltimateFishingRules() {
        // config.yml rules
        List<ConversionRule> configRules = new ArrayList<>();
        
        // Add version
        configRules.add((oldConfig, newConfig) -> {
            newConfig.set("config-version", 1);
        });
        
        // Copy all old keys but add plugin prefix - PRESERVE FULL STRUCTURE
        configRules.add((oldConfig, newConfig) -> {
            // getKeys(true) walks every depth, and sections are skipped so only leaf values are
            // copied. A section with no leaves therefore does not appear in the new file.
            for (String key : oldConfig.getKeys(true)) {
                if (!oldConfig.isConfigurationSection(key)) {
                    Object value = oldConfig.get(key);
                    String rootKey = key.split("\\.")[0];
                    
                    // Skip if already has prefix
                    if (key.startsWith("MrUltimateFishing.")) {
                        newConfig.set(key, value);
                        continue;
                    }
                    
                    // Move all old root sections to MrUltimateFishing - PRESERVE FULL PATH
                    if (rootKey.equals("fishing")) {
                        // Example: "fishing.enabled" becomes "MrUltimateFishing.Fishing.enabled".
                        // Only the root is renamed, and the leaf names keep their old case.
                        String newKey = key.replaceFirst("fishing\\.", "MrUltimateFishing.Fishing.");
                        newConfig.set(newKey, value);
                    } else if (rootKey.equals("player-data")) {
                        String newKey = key.replaceFirst("player-data\\.", "MrUltimateFishing.Player-Data.");
                        newConfig.set(newKey, value);
                    } else if (rootKey.equals("economy")) {
                        String newKey = key.replaceFirst("economy\\.", "MrUltimateFishing.Economy.");
                        newConfig.set(newKey, value);
                    } else if (rootKey.equals("leveling")) {
                        String newKey = key.replaceFirst("leveling\\.", "MrUltimateFishing.Leveling.");
                        newConfig.set(newKey, value);
                    } else if (rootKey.equals("debug")) {
                        String newKey = key.replaceFirst("debug\\.", "MrUltimateFishing.Debug.");
                        newConfig.set(newKey, value);
                    } else if (rootKey.equals("fallback")) {
                        String newKey = key.replaceFirst("fallback\\.", "MrUltimateFishing.Fallback.");
                        newConfig.set(newKey, value);
                    } else if (rootKey.equals("general")) {
                        String newKey = key.replaceFirst("general\\.", "MrUltimateFishing.General.");
                        newConfig.set(newKey, value);
                    } else if (rootKey.equals("Upgrades")) {
                        String newKey = "MrUltimateFishing." + key;
                        newConfig.set(newKey, value);
                    } else if (rootKey.equals("CustomDrops")) {
                        String newKey = "MrUltimateFishing." + key;
                        newConfig.set(newKey, value);
                    } else if (rootKey.equals("Totem")) {
                        String newKey = "MrUltimateFishing." + key;
                        newConfig.set(newKey, value);
                    } else if (rootKey.equals("CustomEnchants")) {
                        String newKey = "MrUltimateFishing." + key;
                        newConfig.set(newKey, value);
                    } else {
                        // Unlike the other plugins' rules, every root not listed above also ends
                        // up under MrUltimateFishing, so nothing stays at the top level except the
                        // version key.
                        newConfig.set("MrUltimateFishing." + key, value);
                    }
                }
            }
        });
        
        // Add Database section with defaults if missing
        configRules.add((oldConfig, newConfig) -> {
            // This runs after the copy rule. A Database section copied from the old file blocks
            // all of these defaults.
            if (!newConfig.contains("MrUltimateFishing.Database")) {
                newConfig.set("MrUltimateFishing.Database.Type", "yml");
                newConfig.set("MrUltimateFishing.Database.SQLite.FileName", "ultimatefishing.db");
                newConfig.set("MrUltimateFishing.Database.MySQL.Host", "localhost");
                newConfig.set("MrUltimateFishing.Database.MySQL.Port", 3306);
                newConfig.set("MrUltimateFishing.Database.MySQL.Database", "minecraft");
                newConfig.set("MrUltimateFishing.Database.MySQL.Username", "root");
                newConfig.set("MrUltimateFishing.Database.MySQL.Password", "");
            }
        });
        
        // The keys are the file names relative to the data folder, the same strings convertConfig
        // receives.
        conversionRules.put("config.yml", configRules);
        
        // messages.yml rules
        List<ConversionRule> messageRules = new ArrayList<>();
        
        // Add version
        messageRules.add((oldConfig, newConfig) -> {
            newConfig.set("messages-version", 1);
        });
        
        // Convert old format to new format - PRESERVE GUI PROPERTIES
        messageRules.add((oldConfig, newConfig) -> {
            for (String key : oldConfig.getKeys(true)) {
                if (!oldConfig.isConfigurationSection(key)) {
                    Object value = oldConfig.get(key);
                    String rootKey = key.split("\\.")[0];
                    
                    // Skip if already has prefix
                    if (key.startsWith("MrUltimateFishing.")) {
                        newConfig.set(key, value);
                        continue;
                    }
                    
                    // Handle prefix specially
                    if (key.equals("prefix")) {
                        newConfig.set("MrUltimateFishing.Prefix", value);
                        continue;
                    }
                    
                    // Preserve Items and menu-keys sections completely (GUI configs)
                    if (rootKey.equals("Items")) {
                        String newKey = "MrUltimateFishing." + key;
                        // Remove {prefix} from string values in GUI configs
                        if (value instanceof String) {
                            String strValue = (String) value;
                            strValue = strValue.replace("{prefix}", "");
                            newConfig.set(newKey, strValue);
                        } else {
                            newConfig.set(newKey, value);
                        }
                        continue;
                    } else if (rootKey.equals("menu-keys")) {
                        String newKey = "MrUltimateFishing." + key;
                        // Remove {prefix} from string values in GUI configs
                        if (value instanceof String) {
                            String strValue = (String) value;
                            strValue = strValue.replace("{prefix}", "");
                            newConfig.set(newKey, strValue);
                        } else {
                            newConfig.set(newKey, value);
                        }
                        continue;
                    }
                    
                    // A list (multi-line message or lore) or other non-text value is kept as it
                    // is, as in Items and menu-keys
                    if (!(value instanceof String)) {
                        newConfig.set("MrUltimateFishing." + key, value);
                        continue;
                    }
                    
                    // Convert value to new format
                    String messageText = value.toString();
                    
                    // Remove old {prefix} placeholder
                    messageText = messageText.replace("{prefix}", "");
                    
                    // Check if it's an actionbar message
                    boolean isActionbar = messageText.contains("(!actionbar!)") || key.contains("actionbar");
                    boolean isTitle = messageText.contains("(!title!)");
                    boolean isSubtitle = messageText.contains("(!subtitle!)");
                    boolean hasNoPrefix = messageText.contains("(!NOPREFIX!)");
                    
                    // GUI properties in other sections that shouldn't have tags
                    boolean isActionbarKey = key.toLowerCase().contains("actionbar");
                    // These are substring matches on the lowercased full path. Any key containing
                    // "name", "lore" and so on anywhere, including in a parent section, is treated
                    // as a GUI value and has all its tags stripped instead of gaining (!message!).
                    boolean isGuiProperty = key.toLowerCase().contains("name") || 
                                           key.toLowerCase().contains("active") || 
                                           key.toLowerCase().contains("inactive") ||
                                           key.toLowerCase().contains("display-name") ||
                                           key.toLowerCase().contains("material") ||
                                           key.toLowerCase().contains("custom-model-data") ||
                                           key.toLowerCase().contains("glowing") ||
                                           key.toLowerCase().contains("description") ||
                                           key.toLowerCase().contains("lore");
                    
                    // Only add tags to actual chat messages
                    if (isGuiProperty || isActionbarKey) {
                        // Keep as is, no tags - just remove any accidental tags
                        messageText = messageText.replaceAll("\\(![^!]*!\\)", "");
                    } else {
                        // Regular chat message - add (!message!) if no tags exist
                        if (!messageText.contains("(!message!)") && !isActionbar && !isTitle && !isSubtitle && !hasNoPrefix) {
                            messageText = "(!message!)" + messageText;
                        }
                    }
                    
                    newConfig.set("MrUltimateFishing." + key, messageText);
                }
            }
        });
        
        conversionRules.put("messages.yml", messageRules);
    }
    
    /**
     * Setup comments for MrUltimateFishing
     */
    private void setupMrUltimateFishingComments() {
        // config.yml comments
        List<String> comments = new ArrayList<>();
        
        comments.add("_HEADER_|# ========================================");
        comments.add("_HEADER_|#     MrUltimateFishing Configuration");
        comments.add("_HEADER_|#     Version: 1.0.8");
        comments.add("_HEADER_|# ========================================");
        comments.add("config-version|# Do not change this! Used for automatic config updates");
        comments.add("MrUltimateFishing|# Main plugin configuration");
        comments.add("MrUltimateFishing.Database|# Database configuration");
        comments.add("MrUltimateFishing.Database.Type|# Storage type: yml, sqlite, or mysql");
        comments.add("MrUltimateFishing.Database.SQLite|# SQLite settings");
        comments.add("MrUltimateFishing.Database.SQLite.FileName|# SQLite database file name");
        comments.add("MrUltimateFishing.Database.MySQL|# MySQL settings");
        comments.add("MrUltimateFishing.Database.MySQL.Host|# MySQL host address");
        comments.add("MrUltimateFishing.Database.MySQL.Port|# MySQL port (default: 3306)");
        comments.add("MrUltimateFishing.Database.MySQL.Database|# MySQL database name");
        comments.add("MrUltimateFishing.Database.MySQL.Username|# MySQL username");
        comments.add("MrUltimateFishing.Database.MySQL.Password|# MySQL password");
        comments.add("MrUltimateFishing.HologramProvider|# Hologram provider: MrLibCore, DecentHolograms, CMI, or CMIHolograms");
        comments.add("MrUltimateFishing.General|# General settings");
        comments.add("MrUltimateFishing.General.Prefix|# Plugin message prefix");
        comments.add("MrUltimateFishing.Fishing|# Fishing settings");
        comments.add("MrUltimateFishing.Fishing.Enabled|# Enable/disable fishing system");
        comments.add("MrUltimateFishing.Fishing.Replace-Vanilla|# Replace vanilla fishing with custom fish");
        comments.add("MrUltimateFishing.Leveling|# Leveling system");
        comments.add("MrUltimateFishing.Leveling.Enabled|# Enable/disable leveling system");
        comments.add("MrUltimateFishing.Leveling.Max-Level|# Maximum level players can reach");
        comments.add("MrUltimateFishing.Leveling.Base-XP|# Base XP required for level 1");
        comments.add("MrUltimateFishing.Leveling.XP-Multiplier|# XP multiplier per level");
        comments.add("MrUltimateFishing.Economy|# Economy settings");
        comments.add("MrUltimateFishing.Economy.Fish-Scale|# Fish scales currency");
        comments.add("MrUltimateFishing.Economy.Fish-Scale.Enabled|# Enable fish scales");
        comments.add("MrUltimateFishing.Economy.Fish-Scale.Starting-Amount|# Starting amount of fish scales");
        comments.add("MrUltimateFishing.Economy.Fish-Scale.Max-Amount|# Maximum fish scales a player can have");
        comments.add("MrUltimateFishing.Player-Data|# Player data settings");
        comments.add("MrUltimateFishing.Player-Data.Track-First-Catch|# Track first catches");
        comments.add("MrUltimateFishing.Player-Data.Auto-Save|# Auto-save player data");
        comments.add("MrUltimateFishing.Player-Data.Save-Interval|# Auto-save interval in minutes");
        comments.add("MrUltimateFishing.Totem|# Fishing totem settings");
        comments.add("MrUltimateFishing.Totem.Enabled|# Enable fishing totems");
        comments.add("MrUltimateFishing.Totem.Y-Level|# Height of totem hologram above block");
        comments.add("MrUltimateFishing.Totem.Radius|# Totem effect radius");
        comments.add("MrUltimateFishing.Totem.Duration|# Totem duration in seconds");
        comments.add("MrUltimateFishing.Totem.Cooldown|# Totem cooldown in seconds");
        comments.add("MrUltimateFishing.Debug|# Debug settings");
        comments.add("MrUltimateFishing.Debug.Enabled|# Enable debug mode");
        
        fileComments.put("config.yml", comments);
        
        // messages.yml comments
        List<String> messageComments = new ArrayList<>();
        
        messageComments.add("_HEADER_|# ========================================");
        messageComments.add("_HEADER_|#     MrUltimateFishing Messages");
        messageComments.add("_HEADER_|#     Version: 1.0.8");
        messageComments.add("_HEADER_|#     ");
        messageComments.add("_HEADER_|#     All messages support tags:");
        messageComments.add("_HEADER_|#     (!message!) (!title!) (!subtitle!) (!actionbar!)");
        messageComments.add("_HEADER_|#     (!sound:SOUND!) (!close!) (!NOPREFIX!)");
        messageComments.add("_HEADER_|# ========================================");
        messageComments.add("messages-version|# Do not change this! Used for automatic config updates");
        messageComments.add("MrUltimateFishing|# Main plugin messages");
        messageComments.add("MrUltimateFishing.Prefix|# Plugin prefix for messages");
        
        fileComments.put("messages.yml", messageComments);
    }
    
    /**
     * Setup conversion rules for MrUltimateShop
     */
    private void setupMrUltimateShopRules() {
        // config.yml rules
        List<ConversionRule> rules = new ArrayList<>();
        
        // Add version
        rules.add((oldConfig, newConfig) -> {
            newConfig.set("config-version", 1);
        });
        
        // Copy all old keys, moving the main sections to the MrUltimateShop section
        rules.add((oldConfig, newConfig) -> {
            for (String key : oldConfig.getKeys(true)) {
                if (!oldConfig.isConfigurationSection(key)) {
                    Object value = oldConfig.get(key);
                    
                    // Skip if already has prefix
                    if (key.startsWith("MrUltimateShop.")) {
                        newConfig.set(key, value);
                        continue;
                    }
                    
                    // Move main sections to MrUltimateShop
                    if (key.startsWith("Database.") || key.startsWith("economy.") || 
                        key.startsWith("Logging.") || key.startsWith("World-Settings.") || 
                        key.startsWith("Features.") || key.startsWith("shop.") || 
                        key.startsWith("messages.") || key.startsWith("ChestShops.")) {
                        // Only these roots move under MrUltimateShop. Matching is case-sensitive,
                        // so "economy." and "Economy." are different roots.
                        newConfig.set("MrUltimateShop." + key, value);
                    } else {
                        // Keep other keys as is
                        newConfig.set(key, value);
                    }
                }
            }
        });
        
        // Add Database section with defaults if missing
        rules.add((oldConfig, newConfig) -> {
            // This runs after the copy rule. A Database section copied from the old file is kept
            // and gets no defaults merged into it.
            if (!newConfig.contains("MrUltimateShop.Database")) {
                newConfig.set("MrUltimateShop.Database.Type", "yml");
                newConfig.set("MrUltimateShop.Database.SQLite.FileName", "ultimateshop.db");
                newConfig.set("MrUltimateShop.Database.MySQL.Host", "localhost");
                newConfig.set("MrUltimateShop.Database.MySQL.Port", 3306);
                newConfig.set("MrUltimateShop.Database.MySQL.Database", "ultimateshop");
                newConfig.set("MrUltimateShop.Database.MySQL.Username", "root");
                newConfig.set("MrUltimateShop.Database.MySQL.Password", "");
            }
        });
        
        // Convert economy.use-vault to new Economy.Vault structure
        rules.add((oldConfig, newConfig) -> {
            // This reads newConfig, not oldConfig, so it must stay after the copy rule that moves
            // economy.* under MrUltimateShop. It only fires when use-vault existed. The fallback
            // defaults apply only to currency-symbol or number-format keys that are absent.
            // Example: use-vault false with symbol "€" becomes Economy.Vault.Enabled false and
            // Symbol "€", with Number-Format "#,##0.00".
            if (newConfig.contains("MrUltimateShop.economy.use-vault")) {
                boolean useVault = newConfig.getBoolean("MrUltimateShop.economy.use-vault", true);
                String symbol = newConfig.getString("MrUltimateShop.economy.currency-symbol", "$");
                String format = newConfig.getString("MrUltimateShop.economy.number-format", "#,##0.00");
                
                // Remove old keys
                newConfig.set("MrUltimateShop.economy.use-vault", null);
                newConfig.set("MrUltimateShop.economy.currency-symbol", null);
                newConfig.set("MrUltimateShop.economy.number-format", null);
                
                // Add new Vault structure
                newConfig.set("MrUltimateShop.Economy.Vault.Enabled", useVault);
                newConfig.set("MrUltimateShop.Economy.Vault.Symbol", symbol);
                newConfig.set("MrUltimateShop.Economy.Vault.Number-Format", format);
                
                // Add MrVoteTrain section (disabled by default)
                newConfig.set("MrUltimateShop.Economy.MrVoteTrain.Enabled", false);
                newConfig.set("MrUltimateShop.Economy.MrVoteTrain.Symbol", " VB");
                newConfig.set("MrUltimateShop.Economy.MrVoteTrain.Number-Format", "#,##0");
            }
        });
        
        conversionRules.put("config.yml", rules);
        
        // messages.yml rules
        List<ConversionRule> messagesRules = new ArrayList<>();
        
        // Add version
        messagesRules.add((oldConfig, newConfig) -> {
            newConfig.set("messages-version", 1);
        });
        
        // Convert old format to new format with (!message!) tags and keys without dots
        messagesRules.add((oldConfig, newConfig) -> {
            for (String key : oldConfig.getKeys(true)) {
                if (!oldConfig.isConfigurationSection(key)) {
                    Object value = oldConfig.get(key);
                    
                    // Skip if already has prefix
                    if (key.startsWith("MrUltimateShop.")) {
                        newConfig.set(key, value);
                        continue;
                    }
                    
                    // Convert old keys, replacing dots with dashes
                    if (key.startsWith("general.") || key.startsWith("shop.") || key.startsWith("sell.") || 
                        key.startsWith("sell-gui.") || key.startsWith("buysell.") || key.startsWith("errors.") ||
                        key.startsWith("commands.") || key.startsWith("Chest-Shop.")) {
                        
                        // Remove old prefix and convert key format
                        String messageKey = key.substring(key.indexOf(".") + 1);
                        // A list (multi-line message) or other non-text value is kept as it is
                        if (!(value instanceof String)) {
                            newConfig.set("MrUltimateShop." + messageKey.replace(".", "-"), value);
                            continue;
                        }
                        String messageText = value.toString();
                        
                        // Add (!message!) tag if it doesn't have any special tags
                        if (!messageText.contains("(!message!)") && 
                            !messageText.contains("(!NOPREFIX!)") && 
                            !messageText.contains("(!title!)") && 
                            !messageText.contains("(!actionbar!)")) {
                            messageText = "(!message!)" + messageText;
                        }
                        
                        // Use message key without prefix
                        newConfig.set("MrUltimateShop." + messageKey.replace(".", "-"), messageText);
                    } else {
                        // Keep other keys as is
                        newConfig.set(key, value);
                    }
                }
            }
        });
        
        conversionRules.put("messages.yml", messagesRules);
    }
    
    /**
     * Setup comments for MrUltimateShop
     */
    private void setupMrUltimateShopComments() {
    }
    
    /**
     * Setup conversion rules for MrUltimateHoppers
     */
    private void setupMrUltimateHoppersRules() {
    }
    
    /**
     * Setup conversion rules for MrUltimateJobs
     * Only converts messages.yml
     */
    private void setupMrUltimateJobsRules() {
        // This plugin gets rules for messages.yml only. A config.yml conversion for it finds no
        // rules and leaves the file as it is.
        List<ConversionRule> messageRules = new ArrayList<>();
        
        // Add messages version
        messageRules.add((oldConfig, newConfig) -> {
            newConfig.set("messages-version", 1);
        });
        
        // Convert all string messages to the tagged format under MrUltimateJobs
        messageRules.add((oldConfig, newConfig) -> {
            // This is logged once per conversion, not once per key.
            MrLibConsoleSayer.MrSay_Info("Converting messages.yml for MrUltimateJobs...");
            
            for (String key : oldConfig.getKeys(true)) {
                // Only string leaves are carried over; lists, numbers and booleans are not written
                // to the new file. Null or blank strings are skipped as well.
                if (oldConfig.isString(key)) {
                    String messageText = oldConfig.getString(key);
                    
                    // Blank values are left out of the new file rather than given a bare tag.
                    if (messageText == null || messageText.trim().isEmpty()) {
                        continue;
                    }
                    
                    // Remove all {prefix} placeholders
                    messageText = messageText.replace("{prefix}", "");
                    
                    // Check for special tags
                    boolean hasNoPrefix = messageText.contains("(!NOPREFIX!)");
                    boolean hasMessageTag = messageText.contains("(!message!)");
                    boolean hasTitleTag = messageText.contains("(!title!)");
                    boolean hasActionbarTag = messageText.contains("(!actionbar!)");
                    boolean hasSubtitleTag = messageText.contains("(!subtitle!)");
                    
                    // Check if it's an actionbar key or GUI property
                    boolean isActionbarKey = key.toLowerCase().contains("actionbar");
                    boolean isGuiKey = key.toLowerCase().contains("name") || 
                                      key.toLowerCase().contains("active") || 
                                      key.toLowerCase().contains("inactive") ||
                                      key.toLowerCase().contains("display-name") ||
                                      key.toLowerCase().contains("material") ||
                                      key.toLowerCase().contains("custom-model-data") ||
                                      key.toLowerCase().contains("glowing") ||
                                      key.toLowerCase().contains("description") ||
                                      key.toLowerCase().contains("lore");
                    
                    // Remove special tags from actionbar-key and GUI values only
                    if (isActionbarKey || isGuiKey) {
                        messageText = messageText.replaceAll("\\(![^!]*!\\)", "");
                    } else {
                        // Add (!message!) tag for regular chat messages if no tags present
                        if (!hasMessageTag && !hasNoPrefix && !hasTitleTag && !hasActionbarTag && !hasSubtitleTag) {
                            messageText = "(!message!)" + messageText;
                        }
                    }
                    
                    // Every kept string goes under MrUltimateJobs with its full old path,
                    // including nested sections.
                    newConfig.set("MrUltimateJobs." + key, messageText);
                }
            }
        });
        
        // Add comments to messages.yml
        messageRules.add((oldConfig, newConfig) -> {
            List<String> messageComments = new ArrayList<>();
            messageComments.add("_HEADER_|# MrUltimateJobs Messages Configuration");
            messageComments.add("_HEADER_|# Use & for color codes");
            messageComments.add("_HEADER_|# Available placeholders: [PlayerName], [Level], [XP], [Money], [Job], [EventName], [TournamentName]");
            messageComments.add("_HEADER_|# ========================================");
            messageComments.add("_HEADER_|# Available tags:");
            messageComments.add("_HEADER_|#     (!message!) (!title!) (!subtitle!) (!actionbar!)");
            messageComments.add("_HEADER_|#     (!sound:SOUND!) (!close!) (!NOPREFIX!)");
            messageComments.add("_HEADER_|# ========================================");
            messageComments.add("messages-version|# Do not change this! Used for automatic config updates");
            
            // This rule sets the header comments itself, while the rules run and before save. No
            // fileComments entry is registered for this plugin, so the generic comment loop adds
            // nothing to this file.
            newConfig.setComments("", messageComments);
        });
        
        conversionRules.put("messages.yml", messageRules);
    }
    
    /**
     * Setup conversion rules for MrVoteTrain
     */
    private void setupMrVoteTrainRules() {
    }
}
