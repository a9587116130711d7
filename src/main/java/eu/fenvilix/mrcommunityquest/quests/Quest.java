package eu.fenvilix.mrcommunityquest.quests;

import org.bukkit.configuration.file.FileConfiguration;

/**
 * Represents a quest in the plugin
 */
public class Quest {

    private final String id;
    /**
     * Every getter reads this config live. Edits made through getConfig show up at once and are
     * written back by QuestManager.saveQuests.
     */
    private final FileConfiguration config;

    public Quest(String id, FileConfiguration config) {
        this.id = id;
        this.config = config;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        // Falls back to the id, which is the file name without .yml, when no name is set.
        return config.getString("name", id);
    }

    public String getDescription() {
        return config.getString("description", "");
    }

    public String getType() {
        return config.getString("type", "default");
    }

    /**
     * Get the quest configuration
     *
     * @return FileConfiguration
     */
    public FileConfiguration getConfig() {
        return config;
    }

    /**
     * Get permission required for this quest
     *
     * @return Permission node
     */
    public String getPermission() {
        // Read from the capitalised key "Permission", unlike the lowercase keys below. Returns an
        // empty string when unset.
        return config.getString("Permission", "");
    }

    /**
     * Get required kills
     *
     * @return Number of kills required
     */
    public int getRequiredKills() {
        // Gives 0 when the key is missing or holds something other than a number. The other int
        // getters behave the same way.
        return config.getInt("requirements.kills", 0);
    }

    /**
     * Get required mob type
     *
     * @return Mob type
     */
    public String getRequiredMobType() {
        // Returns an empty string when unset. The other type getters behave the same way.
        return config.getString("requirements.mob-type", "");
    }

    /**
     * Get required blocks mined
     *
     * @return Number of blocks required
     */
    public int getRequiredBlocksMined() {
        return config.getInt("requirements.blocks-mined", 0);
    }

    /**
     * Get required block type
     *
     * @return Block type
     */
    public String getRequiredBlockType() {
        return config.getString("requirements.block-type", "");
    }

    /**
     * Get required items collected
     *
     * @return Number of items required
     */
    public int getRequiredItemsCollected() {
        return config.getInt("requirements.items-collected", 0);
    }

    /**
     * Get required item type
     *
     * @return Item type
     */
    public String getRequiredItemType() {
        return config.getString("requirements.item-type", "");
    }

    /**
     * Get money reward amount
     *
     * @return Money reward amount
     */
    public double getRewardMoney() {
        // A missing key gives 0.0. A whole number in the YAML is still read as a double.
        return config.getDouble("rewards.money", 0.0);
    }

    /**
     * Get experience reward amount
     *
     * @return Experience reward amount
     */
    public int getRewardExperience() {
        return config.getInt("rewards.experience", 0);
    }

    /**
     * Get command to execute as reward
     *
     * @return Reward command
     */
    public String getRewardCommand() {
        // A single command string, empty when unset.
        return config.getString("rewards.command", "");
    }

    /**
     * Get required items to donate
     *
     * @return Number of items required
     */
    public int getRequiredItemsDonated() {
        return config.getInt("requirements.items-donated", 0);
    }

    /**
     * Get item type to donate
     *
     * @return Item type
     */
    public String getRequiredDonateItemType() {
        return config.getString("requirements.donate-item-type", "");
    }
}
