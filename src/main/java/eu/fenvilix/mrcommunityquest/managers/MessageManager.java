package eu.fenvilix.mrcommunityquest.managers;

import eu.fenvilix.mrcommunityquest.MrCommunityQuest;
import eu.fenvilix.mrcommunityquest.utils.ColorSystem;

import org.bukkit.configuration.file.FileConfiguration;

/**
 * Reads player-facing texts from messages.yml. Every key lives under MrCommunityQuest, so
 * getMessage("quests.no-active-quests") reads MrCommunityQuest.quests.no-active-quests.
 */
public class MessageManager {

    private static final String ROOT = "MrCommunityQuest.";

    private final MrCommunityQuest plugin;
    private FileConfiguration messagesConfig;

    public MessageManager(MrCommunityQuest plugin) {
        this.plugin = plugin;
    }

    /**
     * Writes messages.yml from the jar when absent, then loads it from the data folder.
     */
    public void loadMessages() {
        messagesConfig = plugin.getConfigManager().loadFile("messages.yml");
    }

    public void reloadMessages() {
        loadMessages();
    }

    /**
     * A missing key gives the key itself, so the gap is visible in chat.
     */
    public String getMessage(String key) {
        return getMessage(key, key);
    }

    public String getMessage(String key, String defaultMessage) {
        String message = messagesConfig != null ? messagesConfig.getString(ROOT + key) : null;
        return ColorSystem.colorize(message != null ? message : defaultMessage);
    }

    public String getPrefix() {
        String prefix = messagesConfig != null ? messagesConfig.getString(ROOT + "Prefix") : null;
        return prefix != null ? prefix : "&8[&aMrCommunityQuest&8]";
    }

    public FileConfiguration getMessagesConfig() {
        return messagesConfig;
    }
}
