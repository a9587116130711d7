package eu.fenvilix.mrcommunityquest.commands;

import eu.fenvilix.mrcommunityquest.MrCommunityQuest;
import eu.fenvilix.mrlibcore.utils.MrLibHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Command handler for the MrCommunityQuest admin commands.
 * Handles admin commands such as start, end, reload, etc.
 */
public class AdminCommand implements CommandExecutor, TabCompleter {

    /**
     * Shared plugin instance; every subcommand reads its quest config, message manager, quest GUI
     * and managers through it.
     */
    private final MrCommunityQuest plugin;

    /**
     * Constructor for AdminCommand.
     *
     * @param plugin The main plugin instance
     */
    public AdminCommand(MrCommunityQuest plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // If no arguments are provided, show help
        if (args.length == 0) {
            // With no arguments only players get the help page; the console gets the player-only
            // message instead, and the command still counts as handled.
            if (sender instanceof Player) {
                Player player = (Player) sender;
                MrLibHelper.showPluginHelp(player, "MrCommunityQuest", 1);
            } else {
                // Send a message to console if it's not a player
                plugin.sendMessage(sender, plugin.getMessageManager().getMessage("general.player-only-command"));
            }
            return true;
        }

        // Sub-commands
        switch (args[0].toLowerCase()) {
            case "help":
                if (sender instanceof Player) {
                    Player player = (Player) sender;
                    MrLibHelper.showPluginHelp(player, "MrCommunityQuest", 1);
                } else {
                    // Send a message to console if it's not a player
                    plugin.sendMessage(sender, plugin.getMessageManager().getMessage("general.player-only-command"));
                }
                return true;
            // The confirmation is sent only after reloadConfiguration returns, so an exception
            // during reload skips it.
            case "reload":
                // Reload the configuration
                plugin.reloadConfiguration();
                plugin.sendMessage(sender, plugin.getMessageManager().getMessage("general.config-loaded"));
                return true;
            case "start":
                // start and end need a quest id in args[1]; start takes an optional duration in
                // seconds in args[2]. Any further arguments are ignored.
                if (args.length < 2) {
                    plugin.sendMessage(sender, plugin.getMessageManager().getMessage("general.invalid-command"));
                    return true;
                }
                Long duration = null;
                if (args.length > 2) {
                    try {
                        duration = Long.parseLong(args[2]);
                    } catch (NumberFormatException e) {
                        plugin.sendMessage(sender, plugin.getMessageManager().getMessage("general.invalid-command"));
                        return true;
                    }
                }

                // Start the quest
                startQuest(sender, args[1], duration);
                return true;
            case "end":
                if (args.length < 2) {
                    plugin.sendMessage(sender, plugin.getMessageManager().getMessage("general.invalid-command"));
                    return true;
                }

                // End the quest
                endQuest(sender, args[1]);
                return true;
            default:
                plugin.sendMessage(sender, plugin.getMessageManager().getMessage("general.invalid-command"));
                return true;
        }
    }

    /**
     * Handles starting a quest.
     *
     * @param sender The command sender
     * @param questId The quest ID
     * @param duration The duration in seconds, or null for the quest's own
     */
    private void startQuest(CommandSender sender, String questId, Long duration) {
        // Check if quest exists
        if (!plugin.getQuestsConfig().contains("MrCommunityQuest.Quests." + questId)) {
            plugin.sendMessage(sender, plugin.getMessageManager().getMessage("quests.quest-not-found").replace("[quest-id]", questId));
            return;
        }

        // Check if quest is already active
        if (plugin.getQuestGUI().isQuestActive(questId)) {
            plugin.sendMessage(sender, plugin.getMessageManager().getMessage("quests.quest-already-active").replace("[quest-id]", questId));
            return;
        }

        // Get quest duration from the command, else from config
        long durationSeconds = 3600; // Default 1 hour
        // TimeToEndQuest is in minutes and becomes seconds, e.g. 30 gives 1800. If the key is
        // absent the 3600-second default stays. If it is present but not an int, getInt falls back
        // to 600 minutes, which is 36000 seconds. Multiplying by 60L widens to long before the
        // product, so large minute values cannot overflow int.
        if (duration != null) {
            durationSeconds = duration;
        } else if (plugin.getQuestsConfig().contains("MrCommunityQuest.Quests." + questId + ".Quest.TimeToEndQuest")) {
            int durationMinutes = plugin.getQuestsConfig().getInt("MrCommunityQuest.Quests." + questId + ".Quest.TimeToEndQuest", 600);
            durationSeconds = durationMinutes * 60L;
        }

        // Start the quest
        plugin.getQuestGUI().startQuest(questId, durationSeconds);
        // PLACEHOLDERAPI quests take their baselines now, as the auto-scheduler does; other
        // providers are skipped inside initializeQuest.
        plugin.getQuestManager().getPlaceholderQuestManager().initializeQuest(questId);

        // Get quest name for message
        String questName = plugin.getQuestsConfig().getString("MrCommunityQuest.Quests." + questId + ".Quest.QuestName", "Quest " + questId);

        // Send success message
        plugin.sendMessage(sender, plugin.getMessageManager().getMessage("quests.quest-started-success")
                .replace("[quest-name]", questName)
                .replace("[quest-id]", questId)
                .replace("[duration]", String.valueOf(durationSeconds / 60)));

        // Broadcast to all players
        plugin.getServer().broadcastMessage(plugin.getMessageManager().getMessage("quests.quest-started-broadcast")
                .replace("[quest]", questName)
                .replace("[duration]", String.valueOf(durationSeconds / 60)));
    }

    /**
     * Handles ending a quest.
     *
     * @param sender The command sender
     * @param questId The quest ID
     */
    private void endQuest(CommandSender sender, String questId) {
        // Check if quest exists
        if (!plugin.getQuestsConfig().contains("MrCommunityQuest.Quests." + questId)) {
            plugin.sendMessage(sender, plugin.getMessageManager().getMessage("quests.quest-not-found").replace("[quest-id]", questId));
            return;
        }

        // Check if quest is active
        if (!plugin.getQuestGUI().isQuestActive(questId)) {
            // Rewards are handed out only past this check, so ending a quest that is not active
            // distributes nothing.
            plugin.sendMessage(sender, plugin.getMessageManager().getMessage("quests.quest-not-active").replace("[quest-id]", questId));
            return;
        }

        // Get quest name for message
        String questName = plugin.getQuestsConfig().getString("MrCommunityQuest.Quests." + questId + ".Quest.QuestName", "Quest " + questId);

        // First distribute rewards and save progress before ending the quest
        plugin.getRewardsManager().distributeRewards(questId);

        // Explicitly save quest progress
        plugin.getQuestManager().getQuestTracker().saveQuestProgress();

        // End the quest
        plugin.getQuestGUI().endQuest(questId);

        // Save quest progress again
        if (plugin.getQuestProgressManager() != null) {
            // A second save runs after endQuest so the state left by ending is also stored. The
            // progress manager can be null, and then this save is skipped.
            plugin.getQuestProgressManager().saveProgress();
        }

        // Send success message
        plugin.sendMessage(sender, plugin.getMessageManager().getMessage("quests.quest-ended-success")
                .replace("[quest-name]", questName)
                .replace("[quest-id]", questId));

        // Broadcast to all players
        plugin.getServer().broadcastMessage(plugin.getMessageManager().getMessage("quests.quest-ended-broadcast")
                .replace("[quest]", questName));
    }

    /**
     * Position one offers the four subcommands filtered by prefix. Position two, after start or
     * end, offers every configured quest id, active or not, whatever has been typed.
     */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length == 1) {
            // Provide sub-command suggestions
            return filterCompletions(Arrays.asList("help", "reload", "start", "end"), args[0]);
        } else if (args.length == 2 && (args[0].equalsIgnoreCase("start") || args[0].equalsIgnoreCase("end"))) {
            // Provide quest ID suggestions for start/end commands
            if (plugin.getQuestsConfig() != null && plugin.getQuestsConfig().contains("MrCommunityQuest.Quests")) {
                // getKeys(false) returns only the direct children of the Quests section, i.e. the
                // quest ids and not their nested settings.
                return new ArrayList<>(plugin.getQuestsConfig().getConfigurationSection("MrCommunityQuest.Quests").getKeys(false));
            }
        }
        return Collections.emptyList();
    }

    /**
     * Filters a list of completions based on what has already been typed.
     *
     * @param completions The list of possible completions
     * @param arg The argument being completed
     * @return Filtered list of completions
     */
    private List<String> filterCompletions(List<String> completions, String arg) {
        // Case-insensitive prefix match that keeps the original casing and order. An empty
        // argument matches every entry.
        List<String> result = new ArrayList<>();
        for (String completion : completions) {
            if (completion.toLowerCase().startsWith(arg.toLowerCase())) {
                result.add(completion);
            }
        }
        return result;
    }
}
