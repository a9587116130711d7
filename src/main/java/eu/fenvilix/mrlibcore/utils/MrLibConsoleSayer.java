package eu.fenvilix.mrlibcore.utils;

import org.bukkit.Bukkit;

/**
 * Prints colorized lines with the MrLibCore prefix to the console sender.
 */
public class MrLibConsoleSayer {

    private static final String PREFIX = "&8[&bMrLibCore&8] ";

    public static void MrSay_Info(String message) {
        say("&7", message);
    }

    public static void MrSay_Success(String message) {
        say("&a", message);
    }

    public static void MrSay_Warning(String message) {
        say("&e", message);
    }

    public static void MrSay_Error(String message) {
        say("&c", message);
    }

    /**
     * The level colour comes first, so colour codes inside the message override it.
     */
    private static void say(String levelColor, String message) {
        Bukkit.getConsoleSender().sendMessage(MrLibColors.colorize(PREFIX + levelColor + message));
    }
}
