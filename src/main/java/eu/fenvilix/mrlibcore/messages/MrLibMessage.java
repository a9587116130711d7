package eu.fenvilix.mrlibcore.messages;

import eu.fenvilix.mrlibcore.utils.MrLibColors;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Sends tagged text to a player. The text is split at the tags (!message!) (!title!) (!subtitle!)
 * (!actionbar!) (!sound:NAME!) (!close!), and each part goes to the channel of the tag before it.
 * Text before the first tag is chat. For example, "(!title!)&aWin(!subtitle!)Well done(!sound:entity.player.levelup!)"
 * shows a title with its subtitle and plays the sound.
 */
public class MrLibMessage {

    private static final Pattern TAG_PATTERN = Pattern.compile(
            "\\(!(message|title|subtitle|actionbar|close|sound:([^!]*))!\\)", Pattern.CASE_INSENSITIVE);

    private final JavaPlugin plugin;

    public MrLibMessage(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    public void send(Player player, String message) {
        if (player == null || message == null || message.isEmpty()) return;

        String channel = "message";
        String title = null;
        String subtitle = null;
        int last = 0;

        Matcher matcher = TAG_PATTERN.matcher(message);
        while (matcher.find()) {
            String part = message.substring(last, matcher.start());
            if (channel.equals("title")) {
                title = join(title, part);
            } else if (channel.equals("subtitle")) {
                subtitle = join(subtitle, part);
            } else {
                deliver(player, channel, part);
            }

            String tag = matcher.group(1).toLowerCase();
            if (tag.startsWith("sound:")) {
                // The sound and the close do not change where the following text goes.
                player.playSound(player.getLocation(), matcher.group(2).trim(), 1.0f, 1.0f);
            } else if (tag.equals("close")) {
                // Closed on the next tick, because closing an inventory from inside its click
                // event is not safe.
                Bukkit.getScheduler().runTask(plugin, player::closeInventory);
            } else {
                channel = tag;
            }
            last = matcher.end();
        }

        String rest = message.substring(last);
        if (channel.equals("title")) {
            title = join(title, rest);
        } else if (channel.equals("subtitle")) {
            subtitle = join(subtitle, rest);
        } else {
            deliver(player, channel, rest);
        }

        // Title and subtitle are shown together, with Bukkit's default timings.
        if (title != null || subtitle != null) {
            player.sendTitle(MrLibColors.colorize(title != null ? title : "", player),
                    MrLibColors.colorize(subtitle != null ? subtitle : "", player), 10, 70, 20);
        }
    }

    /**
     * Blank parts, such as the gap between two tags, are not sent.
     */
    private void deliver(Player player, String channel, String part) {
        if (part.trim().isEmpty()) return;
        String colored = MrLibColors.colorize(part, player);
        if (channel.equals("actionbar")) {
            player.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(colored));
        } else {
            player.sendMessage(colored);
        }
    }

    private String join(String current, String part) {
        if (part.trim().isEmpty()) return current;
        return current == null ? part : current + part;
    }
}
