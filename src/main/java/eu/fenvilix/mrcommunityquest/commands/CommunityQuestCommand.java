package eu.fenvilix.mrcommunityquest.commands;

import eu.fenvilix.mrcommunityquest.MrCommunityQuest;
import eu.fenvilix.mrlibcore.utils.MrLibHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Command handler for the MrCommunityQuest command.
 * Handles player commands such as opening the menu, donating, etc.
 */
public class CommunityQuestCommand implements CommandExecutor, TabCompleter {

    /**
     * Shared plugin instance; quest state, donations and messages are all reached through it.
     */
    private final MrCommunityQuest plugin;

    /**
     * Constructor for CommunityQuestCommand.
     *
     * @param plugin The main plugin instance
     */
    public CommunityQuestCommand(MrCommunityQuest plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // If no arguments are provided, open the quest menu
        if (args.length == 0) {
            // With no arguments players get the quest menu. The console gets the player-only
            // error, using the given default text if the key is missing.
            if (sender instanceof Player) {
                Player player = (Player) sender;
                plugin.getQuestGUI().openQuestMenu(player);
            } else {
                // Send a message to console if it's not a player
                plugin.sendMessage(sender, plugin.getMessageManager().getMessage("errors.player-only-command", "&cThis command can only be executed by players."));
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
            case "donate":
                if (!(sender instanceof Player)) {
                    plugin.sendMessage(sender, plugin.getMessageManager().getMessage("errors.player-only-command", "&cThis command can only be executed by players."));
                    return true;
                }

                // The amount is required. With two arguments args[1] is the amount. With three or
                // more, args[1] is the quest id and args[2] the amount, and anything after is
                // ignored.
                if (args.length < 2) {
                    plugin.sendMessage(sender, plugin.getMessageManager().getMessage("general.invalid-command"));
                    return true;
                }

                // Check if a quest ID is specified
                if (args.length == 2) {
                    // No quest ID given
                    handleDonateCommand((Player) sender, args[1], null);
                } else {
                    // Donate using a specific quest
                    handleDonateCommand((Player) sender, args[2], args[1]);
                }
                return true;
            case "donateexp":
                if (!(sender instanceof Player)) {
                    plugin.sendMessage(sender, plugin.getMessageManager().getMessage("errors.player-only-command", "&cThis command can only be executed by players."));
                    return true;
                }

                // Same argument layout as donate: either an amount alone, or a quest id followed
                // by the amount.
                if (args.length < 2) {
                    plugin.sendMessage(sender, plugin.getMessageManager().getMessage("general.invalid-command"));
                    return true;
                }

                // Check if a quest ID is specified
                if (args.length == 2) {
                    // No quest ID given
                    handleDonateExpCommand((Player) sender, args[1], null);
                } else {
                    // Donate using a specific quest
                    handleDonateExpCommand((Player) sender, args[2], args[1]);
                }
                return true;
            case "donatelevel":
                if (!(sender instanceof Player)) {
                    plugin.sendMessage(sender, plugin.getMessageManager().getMessage("errors.player-only-command", "&cThis command can only be executed by players."));
                    return true;
                }

                // Same argument layout as donate: either an amount alone, or a quest id followed
                // by the amount.
                if (args.length < 2) {
                    plugin.sendMessage(sender, plugin.getMessageManager().getMessage("general.invalid-command"));
                    return true;
                }

                // Check if a quest ID is specified
                if (args.length == 2) {
                    // No quest ID given
                    handleDonateLevelCommand((Player) sender, args[1], null);
                } else {
                    // Donate using a specific quest
                    handleDonateLevelCommand((Player) sender, args[2], args[1]);
                }
                return true;
            case "donateitem":
                if (!(sender instanceof Player)) {
                    plugin.sendMessage(sender, plugin.getMessageManager().getMessage("errors.player-only-command", "&cThis command can only be executed by players."));
                    return true;
                }

                if (args.length < 2) {
                    plugin.sendMessage(sender, plugin.getMessageManager().getMessage("general.invalid-command"));
                    return true;
                }

                // Check if we're donating from hand or all slots
                String mode = args[1].toLowerCase();
                // The mode is matched case-insensitively, so "HAND" and "All" are accepted.
                // Anything else is rejected before any quest check runs.
                if (!mode.equals("hand") && !mode.equals("all")) {
                    plugin.sendMessage(sender, plugin.getMessageManager().getMessage("general.invalid-command"));
                    return true;
                }

                boolean allItems = mode.equals("all");

                // Check if a quest ID is specified
                String questIdForItem = args.length >= 3 ? args[2] : null;

                // For donateitem the optional quest id is the third argument, and it is null when
                // omitted.
                handleDonateItemCommand((Player) sender, allItems, questIdForItem);
                return true;
            default:
                plugin.sendMessage(sender, plugin.getMessageManager().getMessage("general.invalid-command"));
                return true;
        }
    }

    /**
     * Handles the donate command.
     *
     * @param player The player who donated
     * @param amountStr The amount as a string
     * @param questId The quest ID (may be null)
     */
    private void handleDonateCommand(Player player, String amountStr, String questId) {
        // Check if a donate quest is active
        if (!plugin.getQuestManager().isDonateQuestActive()) {
            plugin.sendMessage(player, plugin.getMessageManager().getMessage("quests.donate-quest-not-active"));
            return;
        }

        // Validate amount
        double amount;
        // parseDouble accepts forms such as "1e3" (1000.0), and also the words "NaN" and
        // "Infinity". The success text prints the parsed double, so an input of 5 shows as 5.0.
        try {
            amount = Double.parseDouble(amountStr);
        } catch (NumberFormatException e) {
            plugin.sendMessage(player, plugin.getMessageManager().getMessage("general.invalid-command"));
            return;
        }
        // Rejects NaN, both infinities, zero and negatives, none of which the parse step filters
        // out.
        if (!Double.isFinite(amount) || amount <= 0) {
            plugin.sendMessage(player, plugin.getMessageManager().getMessage("general.invalid-command"));
            return;
        }

        // Process the donation using the quest-specific method if specified
        if (!plugin.getQuestManager().processDonation(player, amount, questId)) {
            return;
        }

        // Send success message
        plugin.sendMessage(player, plugin.getMessageManager().getMessage("quests.donate-success")
                .replace("[amount]", String.valueOf(amount)));
    }

    /**
     * Handles the donateexp command.
     *
     * @param player The player who donated experience
     * @param amountStr The amount as a string
     * @param questId The quest ID (may be null)
     */
    private void handleDonateExpCommand(Player player, String amountStr, String questId) {
        // Check if an experience donate quest is active
        if (!plugin.getQuestManager().isExpDonateQuestActive()) {
            plugin.sendMessage(player, plugin.getMessageManager().getMessage("quests.donate-quest-not-active"));
            return;
        }

        // Validate amount
        int amount;
        try {
            // parseInt rejects decimals such as "2.5" and anything outside int range such as
            // "3000000000", both of which fall into the invalid-command reply.
            amount = Integer.parseInt(amountStr);
        } catch (NumberFormatException e) {
            plugin.sendMessage(player, plugin.getMessageManager().getMessage("general.invalid-command"));
            return;
        }

        // Zero and negative experience amounts are refused before any donation is processed.
        if (amount <= 0) {
            plugin.sendMessage(player, plugin.getMessageManager().getMessage("general.invalid-command"));
            return;
        }

        // Process the experience donation using the quest-specific method if specified
        if (!plugin.getQuestManager().processExpDonation(player, amount, questId)) {
            return;
        }

        // Send success message
        plugin.sendMessage(player, plugin.getMessageManager().getMessage("quests.donate-exp-success")
                .replace("[amount]", String.valueOf(amount)));
    }

    /**
     * Handles the donatelevel command.
     *
     * @param player The player who donated levels
     * @param amountStr The amount as a string
     * @param questId The quest ID (may be null)
     */
    private void handleDonateLevelCommand(Player player, String amountStr, String questId) {
        // Check if a level donate quest is active
        if (!plugin.getQuestManager().isLevelDonateQuestActive()) {
            plugin.sendMessage(player, plugin.getMessageManager().getMessage("quests.donate-quest-not-active"));
            return;
        }

        // Validate amount
        int amount;
        try {
            amount = Integer.parseInt(amountStr);
        } catch (NumberFormatException e) {
            plugin.sendMessage(player, plugin.getMessageManager().getMessage("general.invalid-command"));
            return;
        }

        // Zero and negative level amounts are refused before any donation is processed.
        if (amount <= 0) {
            plugin.sendMessage(player, plugin.getMessageManager().getMessage("general.invalid-command"));
            return;
        }

        // Process the level donation using the quest-specific method if specified
        if (!plugin.getQuestManager().processLevelDonation(player, amount, questId)) {
            return;
        }

        // Send success message
        plugin.sendMessage(player, plugin.getMessageManager().getMessage("quests.donate-level-success")
                .replace("[amount]", String.valueOf(amount)));
    }

    /**
     * Handles the donateitem command.
     *
     * @param player The player who donated items
     * @param allItems Whether to donate all items or just from hand
     * @param questId The quest ID (may be null)
     */
    private void handleDonateItemCommand(Player player, boolean allItems, String questId) {
        // Check if an item donate quest is active
        if (!plugin.getQuestManager().isItemDonateQuestActive()) {
            // Unlike the other donate handlers, this one sends no success message itself.
            plugin.sendMessage(player, plugin.getMessageManager().getMessage("quests.donate-quest-not-active"));
            return;
        }

        // Process the item donation using the quest-specific method if specified
        plugin.getQuestManager().processItemDonation(player, allItems, questId);
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length == 1) {
            // Provide sub-command suggestions
            List<String> completions = Arrays.asList("help", "donate", "donateexp", "donatelevel", "donateitem");
            return filterCompletions(completions, args[0]);
        } else if (args.length == 2) {
            // At position two these commands may take a quest id before the amount, so ids of
            // currently active quests are suggested.
            if (args[0].equalsIgnoreCase("donate") || args[0].equalsIgnoreCase("donateexp") || args[0].equalsIgnoreCase("donatelevel")) {
                // Provide quest ID suggestions for donate commands
                Map<String, Long> activeQuests = plugin.getQuestGUI().getActiveQuests();
                // With no active quests nothing is suggested, even though an amount is also valid
                // at this position.
                if (activeQuests.isEmpty()) {
                    return Collections.emptyList();
                }

                List<String> questIds = new ArrayList<>(activeQuests.keySet());
                return filterCompletions(questIds, args[1]);
            } else if (args[0].equalsIgnoreCase("donateitem")) {
                // Provide hand/all suggestions for donateitem command
                List<String> completions = Arrays.asList("hand", "all");
                return filterCompletions(completions, args[1]);
            }
        } else if (args.length == 3 && args[0].equalsIgnoreCase("donateitem")) {
            // Provide quest ID suggestions for donateitem command
            Map<String, Long> activeQuests = plugin.getQuestGUI().getActiveQuests();
            if (activeQuests.isEmpty()) {
                return Collections.emptyList();
            }

            List<String> questIds = new ArrayList<>(activeQuests.keySet());
            return filterCompletions(questIds, args[2]);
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
