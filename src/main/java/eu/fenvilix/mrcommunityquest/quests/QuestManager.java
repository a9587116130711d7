package eu.fenvilix.mrcommunityquest.quests;

import eu.fenvilix.mrcommunityquest.MrCommunityQuest;
import eu.fenvilix.mrcommunityquest.data.DataManager;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/**
 * Manager for all quests in the server
 */
public class QuestManager {

    private final MrCommunityQuest plugin;
    private final Map<String, Quest> quests;
    private final DataManager dataManager;
    /**
     * Entries are added on first access and never removed in this class, so every looked-up player
     * stays cached.
     */
    private final Map<UUID, PlayerQuestData> playerQuestDataCache;
    private File questsFolder;
    private File questDataFolder;

    public QuestManager(MrCommunityQuest plugin) {
        this.plugin = plugin;
        this.quests = new HashMap<>();
        this.dataManager = new DataManager(plugin);
        this.playerQuestDataCache = new HashMap<>();
        this.questsFolder = new File(plugin.getDataFolder(), "quests");
        this.questDataFolder = new File(plugin.getDataFolder(), "questdata");

        if (!questsFolder.exists()) {
            // If creating the folder fails, loadQuests finds no directory and loads no quests.
            questsFolder.mkdirs();
        }

        if (!questDataFolder.exists()) {
            questDataFolder.mkdirs();
        }

        // Load quests from files
        loadQuests();
    }

    /**
     * Load quests from the quests folder
     */
    public void loadQuests() {
        // Clearing first makes this a full reload, so quests whose files were deleted disappear.
        quests.clear();

        // Skip if quests folder doesn't exist
        if (!questsFolder.exists() || !questsFolder.isDirectory()) {
            return;
        }

        // Get all YML files in the quests folder
        File[] questFiles = questsFolder.listFiles((dir, name) -> name.toLowerCase().endsWith(".yml"));
        // listFiles returns null on an I/O error or when the path is not a directory.
        if (questFiles == null) {
            return;
        }

        // Load each quest
        for (File questFile : questFiles) {
            // A file that throws is logged and skipped, so the other quests still load.
            try {
                // Load quest config
                YamlConfiguration config = YamlConfiguration.loadConfiguration(questFile);
                // The id is the file name without its ".yml" extension, in any case, so
                // "Mining.YML" gets the id "Mining".
                String questId = questFile.getName().substring(0, questFile.getName().length() - 4);
                Quest quest = new Quest(questId, config);
                quests.put(questId, quest);
            } catch (Exception e) {
                // Error loading quest
                e.printStackTrace();
            }
        }
    }

    /**
     * Save all quest configurations
     */
    public void saveQuests() {
        for (Quest quest : quests.values()) {
            try {
                File questFile = new File(questsFolder, quest.getId() + ".yml");
                quest.getConfig().save(questFile);
            } catch (IOException e) {
                // Error saving quest
                e.printStackTrace();
            }
        }
    }

    /**
     * Get a quest by ID
     *
     * @param id Quest ID
     * @return Quest object or null if not found
     */
    public Quest getQuest(String id) {
        return quests.get(id);
    }

    /**
     * Get all quests
     *
     * @return Map of quest IDs to Quest objects
     */
    public Map<String, Quest> getQuests() {
        // Shallow copy. Changes to the map are not seen here, but the Quest objects are shared.
        return new HashMap<>(quests);
    }

    /**
     * Get a player's quest data
     *
     * @param playerId Player UUID
     * @return PlayerQuestData object
     */
    public PlayerQuestData getPlayerQuestData(UUID playerId) {
        // Check cache first
        if (playerQuestDataCache.containsKey(playerId)) {
            // Cache is checked before disk, so edits to a player's file are not picked up while
            // that player is cached.
            return playerQuestDataCache.get(playerId);
        }

        // Load from disk
        PlayerQuestData data = loadPlayerQuestData(playerId);
        // A file that failed to load is not cached, so no save overwrites it with empty data.
        if (data == null) {
            return new PlayerQuestData(playerId);
        }
        // Players with no file are cached as empty data too, so a later save creates their file.
        playerQuestDataCache.put(playerId, data);
        return data;
    }

    /**
     * Load a player's quest data from disk
     *
     * @param playerId Player UUID
     * @return PlayerQuestData object, or null when the file could not be read
     */
    private PlayerQuestData loadPlayerQuestData(UUID playerId) {
        File dataFile = new File(questDataFolder, playerId.toString() + ".yml");
        if (!dataFile.exists()) {
            return new PlayerQuestData(playerId);
        }

        // A read failure yields null, and the caller hands out empty data that is never saved.
        try {
            YamlConfiguration config = YamlConfiguration.loadConfiguration(dataFile);
            // Completed ids load before active ones. An id listed under both keys ends up in both
            // sets.
            PlayerQuestData data = new PlayerQuestData(playerId);

            // Load completed quests
            config.getStringList("completed-quests").forEach(data::addCompletedQuest);

            // Load active quests
            config.getStringList("active-quests").forEach(data::addActiveQuest);

            return data;
        } catch (Exception e) {
            // Loading failed
            return null;
        }
    }

    /**
     * Save a player's quest data to disk
     *
     * @param playerId Player UUID
     */
    public void savePlayerQuestData(UUID playerId) {
        // Only cached players can be saved. For anyone else this does nothing.
        PlayerQuestData data = playerQuestDataCache.get(playerId);
        if (data == null) {
            return;
        }

        File dataFile = new File(questDataFolder, playerId.toString() + ".yml");
        try {
            // A fresh config replaces the whole file, so only these two keys are kept.
            YamlConfiguration config = new YamlConfiguration();

            // Save completed quests
            config.set("completed-quests", data.getCompletedQuests());

            // Save active quests
            config.set("active-quests", data.getActiveQuests());

            // Save to file
            config.save(dataFile);
        } catch (IOException e) {
            // Error saving player data
            e.printStackTrace();
        }
    }

    /**
     * Start a quest for a player
     *
     * @param player Player
     * @param questId Quest ID
     * @return true if started successfully
     */
    public boolean startQuest(Player player, String questId) {
        Quest quest = getQuest(questId);
        if (quest == null) {
            player.sendMessage(plugin.getMessageManager().getMessage("quests.quest-not-found"));
            return false;
        }

        PlayerQuestData data = getPlayerQuestData(player.getUniqueId());

        // Check if already completed
        if (data.hasCompletedQuest(questId)) {
            player.sendMessage(plugin.getMessageManager().getMessage("quests.quest-already-completed"));
            return false;
        }

        // Check if already active
        if (data.hasActiveQuest(questId)) {
            player.sendMessage(plugin.getMessageManager().getMessage("quests.quest-in-progress"));
            return false;
        }

        // Start the quest
        data.addActiveQuest(questId);
        // Saved at once so the started quest is on disk even if nothing else saves.
        savePlayerQuestData(player.getUniqueId());

        player.sendMessage(plugin.getMessageManager().getMessage("quests.quest-started")
                .replace("[quest]", quest.getName()));
        return true;
    }

    /**
     * Mark a quest as completed for a player
     *
     * @param player Player
     * @param questId Quest ID
     * @return true if completed successfully
     */
    public boolean completeQuest(Player player, String questId) {
        Quest quest = getQuest(questId);
        if (quest == null) {
            player.sendMessage(plugin.getMessageManager().getMessage("quests.quest-not-found"));
            return false;
        }

        // Completion needs only an active entry. The quest's requirement values are not read here.
        PlayerQuestData data = getPlayerQuestData(player.getUniqueId());

        // Check if active
        if (!data.hasActiveQuest(questId)) {
            player.sendMessage(plugin.getMessageManager().getMessage("quests.quest-not-active"));
            return false;
        }

        // Complete the quest
        data.removeActiveQuest(questId);
        data.addCompletedQuest(questId);
        savePlayerQuestData(player.getUniqueId());

        // The [reward] token is replaced with the literal word "reward".
        player.sendMessage(plugin.getMessageManager().getMessage("quests.quest-completed")
                .replace("[quest]", quest.getName()).replace("[reward]", "reward"));
        return true;
    }

    /**
     * Save all player quest data
     */
    public void saveAllPlayerQuestData() {
        for (UUID playerId : playerQuestDataCache.keySet()) {
            // Writes one file per cached player, including players with empty sets.
            savePlayerQuestData(playerId);
        }
    }

    /**
     * Get the data manager
     *
     * @return DataManager object
     */
    public DataManager getDataManager() {
        return dataManager;
    }
}
