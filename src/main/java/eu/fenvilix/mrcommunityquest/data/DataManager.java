/*
 * Keeps per-player stats in memory and stores them as one YAML file per player UUID in a "data"
 * subfolder of the plugin folder. getPlayerData loads a record the first time it is asked for and
 * caches it, so every caller shares and changes the same object. savePlayerData writes only
 * records that are already cached. removePlayerDataFromCache drops a record without writing it, so
 * a caller must save first to keep its changes.
 */
package eu.fenvilix.mrcommunityquest.data;

import eu.fenvilix.mrcommunityquest.MrCommunityQuest;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.configuration.file.YamlConfiguration;

public class DataManager {
    private final MrCommunityQuest plugin;
    private final File dataFolder;
    /**
     * Plain HashMap with no synchronization, keyed by player UUID; it holds the only live copy of
     * each loaded record.
     */
    private final Map<UUID, PlayerData> playerDataCache;

    public DataManager(MrCommunityQuest plugin) {
        this.plugin = plugin;
        this.dataFolder = new File(plugin.getDataFolder(), "data");
        this.playerDataCache = new HashMap<>();

        // Created up front, including any missing parent folders, so later saves have somewhere to
        // write.
        if (!dataFolder.exists()) {
            dataFolder.mkdirs();
        }
    }

    public PlayerData getPlayerData(UUID playerId) {
        // A cache hit returns the same instance that earlier callers received.
        if (playerDataCache.containsKey(playerId)) {
            return playerDataCache.get(playerId);
        }

        // A player with no file, or an unreadable one, gets a zeroed record, which is cached
        // anyway so a later save creates the file.
        PlayerData data = loadPlayerData(playerId);
        playerDataCache.put(playerId, data);
        return data;
    }

    private PlayerData loadPlayerData(UUID playerId) {
        File dataFile = new File(dataFolder, playerId.toString() + ".yml");

        if (!dataFile.exists()) {
            return new PlayerData(playerId);
        }

        try {
            YamlConfiguration config = YamlConfiguration.loadConfiguration(dataFile);

            // Each key falls back to zero when it is absent. The stat setters may switch
            // participated to true, but setParticipated runs last and assigns directly, so the
            // stored flag replaces what they derived.
            PlayerData data = new PlayerData(playerId);
            data.setBlocksBroken(config.getInt("stats.blocks-broken", 0));
            data.setEntitiesKilled(config.getInt("stats.entities-killed", 0));
            data.setDonateAmount(config.getDouble("stats.donate-amount", 0.0));
            data.setExpDonateAmount(config.getInt("stats.exp-donate-amount", 0));
            data.setLevelDonateAmount(config.getInt("stats.level-donate-amount", 0));
            data.setItemDonateAmount(config.getInt("stats.item-donate-amount", 0));
            data.setParticipated(config.getBoolean("participated", false));

            return data;
        } catch (Exception e) {
            return new PlayerData(playerId);
        }
    }

    public void savePlayerData(UUID playerId) {
        PlayerData data = playerDataCache.get(playerId);
        // An uncached player is a no-op, which keeps a zeroed record from overwriting a file that
        // was never loaded.
        if (data == null) return;

        File dataFile = new File(dataFolder, playerId.toString() + ".yml");

        try {
            // Starts from an empty configuration, so the file is fully rewritten with exactly
            // these seven keys.
            YamlConfiguration config = new YamlConfiguration();

            config.set("stats.blocks-broken", data.getBlocksBroken());
            config.set("stats.entities-killed", data.getEntitiesKilled());
            config.set("stats.donate-amount", data.getDonateAmount());
            config.set("stats.exp-donate-amount", data.getExpDonateAmount());
            config.set("stats.level-donate-amount", data.getLevelDonateAmount());
            config.set("stats.item-donate-amount", data.getItemDonateAmount());
            config.set("participated", data.hasParticipated());

            config.save(dataFile);
        } catch (IOException e) {
            plugin.getLogger().warning("Error saving player data " + dataFile.getName() + ": " + e.getMessage());
        }
    }

    public void saveAllPlayerData() {
        // savePlayerData never adds or removes map entries, so iterating the live key set is fine
        // here.
        for (UUID playerId : playerDataCache.keySet()) {
            savePlayerData(playerId);
        }
    }

    public void removePlayerDataFromCache(UUID playerId) {
        playerDataCache.remove(playerId);
    }
}
