package eu.fenvilix.mrlibcore.utils;

import java.awt.Color;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

/**
 * Turns & colour codes and hex colours into the section-sign format Bukkit displays.
 */
public class MrLibColors {

    /**
     * Matches {#RRGGBB} and &#RRGGBB.
     */
    private static final Pattern HEX_PATTERN = Pattern.compile("\\{#([0-9a-fA-F]{6})}|&#([0-9a-fA-F]{6})");

    /**
     * Translates & codes and hex colours. For example, "{#FB0000}Hi" becomes "§x§f§b§0§0§0§0Hi".
     * Null gives an empty string.
     */
    public static String colorize(String message) {
        if (message == null) return "";

        Matcher matcher = HEX_PATTERN.matcher(message);
        StringBuilder builder = new StringBuilder();
        while (matcher.find()) {
            String hex = matcher.group(1) != null ? matcher.group(1) : matcher.group(2);
            matcher.appendReplacement(builder, Matcher.quoteReplacement(toHexCode(hex)));
        }
        matcher.appendTail(builder);

        return ChatColor.translateAlternateColorCodes('&', builder.toString());
    }

    /**
     * Like colorize(String), but resolves the player's PlaceholderAPI placeholders first when
     * PlaceholderAPI is enabled.
     */
    public static String colorize(String message, Player player) {
        if (message == null) return "";
        if (player != null && Bukkit.getPluginManager().isPluginEnabled("PlaceholderAPI")) {
            message = PlaceholderAPI.setPlaceholders(player, message);
        }
        return colorize(message);
    }

    /**
     * Colours every character with its own step of a gradient from start to end. Newlines are
     * kept and get no colour; the gradient runs over the other characters of the whole text.
     */
    public static String color(String text, Color start, Color end) {
        if (text == null) return "";

        int length = 0;
        for (char c : text.toCharArray()) {
            if (c != '\n') length++;
        }

        StringBuilder builder = new StringBuilder();
        int index = 0;
        for (char c : text.toCharArray()) {
            if (c == '\n') {
                builder.append(c);
                continue;
            }
            // For example, with 11 characters the 6th one gets the colour half way between.
            double ratio = length > 1 ? (double) index / (length - 1) : 0.0;
            int red = (int) Math.round(start.getRed() + ratio * (end.getRed() - start.getRed()));
            int green = (int) Math.round(start.getGreen() + ratio * (end.getGreen() - start.getGreen()));
            int blue = (int) Math.round(start.getBlue() + ratio * (end.getBlue() - start.getBlue()));
            builder.append(toHexCode(String.format("%02x%02x%02x", red, green, blue))).append(c);
            index++;
        }
        return builder.toString();
    }

    /**
     * "FB0000" becomes "§x§f§b§0§0§0§0".
     */
    private static String toHexCode(String hex) {
        StringBuilder code = new StringBuilder("§x");
        for (char c : hex.toLowerCase().toCharArray()) {
            code.append('§').append(c);
        }
        return code.toString();
    }
}
