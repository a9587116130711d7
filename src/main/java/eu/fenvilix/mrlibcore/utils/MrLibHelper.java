package eu.fenvilix.mrlibcore.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Keeps each plugin's help entries and shows them to players page by page.
 */
public class MrLibHelper {

    private static final int COMMANDS_PER_PAGE = 10;

    /**
     * Keyed by the plugin name given at registration. Registering again replaces the list.
     */
    private static final Map<String, List<CommandInfo>> pluginCommands = new HashMap<>();
    private static final Map<String, String> pluginVersions = new HashMap<>();

    /**
     * One help entry: how to type the command, what it does and an example.
     */
    public static class CommandInfo {
        private final String usage;
        private final String description;
        private final String example;

        public CommandInfo(String usage, String description, String example) {
            this.usage = usage;
            this.description = description;
            this.example = example;
        }
    }

    public static void registerPluginCommands(JavaPlugin plugin, String pluginName, List<CommandInfo> commands) {
        pluginCommands.put(pluginName, new ArrayList<>(commands));
        pluginVersions.put(pluginName, plugin.getDescription().getVersion());
    }

    /**
     * Pages are counted from 1. A page outside the range shows the nearest one.
     */
    public static void showPluginHelp(Player player, String pluginName, int page) {
        List<CommandInfo> commands = pluginCommands.get(pluginName);
        if (commands == null || commands.isEmpty()) {
            player.sendMessage(MrLibColors.colorize("&cNo help available for " + pluginName + "."));
            return;
        }

        int pages = (commands.size() + COMMANDS_PER_PAGE - 1) / COMMANDS_PER_PAGE;
        int current = Math.max(1, Math.min(page, pages));

        player.sendMessage(MrLibColors.colorize("&8&m----------&r &a" + pluginName + " &7v" + pluginVersions.get(pluginName)
                + " &8(&f" + current + "&8/&f" + pages + "&8) &8&m----------"));
        int start = (current - 1) * COMMANDS_PER_PAGE;
        int end = Math.min(start + COMMANDS_PER_PAGE, commands.size());
        for (int i = start; i < end; i++) {
            CommandInfo info = commands.get(i);
            player.sendMessage(MrLibColors.colorize("&e" + info.usage + " &8- &7" + info.description));
            player.sendMessage(MrLibColors.colorize("&8  Example: &f" + info.example));
        }
    }
}
