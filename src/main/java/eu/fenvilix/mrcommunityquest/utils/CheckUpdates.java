/*
 * Reports plugin status to the server console with a coloured banner announcing a successful load
 * and a one-shot update check. The check fetches a plain-text version over HTTP and compares it
 * with a version string fixed in the code. Both methods write straight to the console sender and
 * return nothing. The check blocks the calling thread for the whole request, and the two methods
 * share no state and need no particular call order.
 */
package eu.fenvilix.mrcommunityquest.utils;

import eu.fenvilix.mrcommunityquest.MrCommunityQuest;
import eu.fenvilix.mrlibcore.utils.MrLibColors;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.NoSuchElementException;
import java.util.Scanner;

import org.bukkit.Bukkit;

public class CheckUpdates {
    private final MrCommunityQuest plugin;

    public CheckUpdates(MrCommunityQuest plugin) {
        this.plugin = plugin;
    }

    /**
     * Sends eleven lines one at a time; the first and last carry only a colour tag and no text,
     * framing the ASCII banner and the load message.
     */
    public void EnableMessage(){
        Bukkit.getServer().getConsoleSender().sendMessage(MrLibColors.colorize("{#FB0000}"));
        Bukkit.getServer().getConsoleSender().sendMessage(MrLibColors.colorize("&8[&aMrCommunityQuest&8] &a&l::::    ::::   ::::::::   ::::::::  "));
        Bukkit.getServer().getConsoleSender().sendMessage(MrLibColors.colorize("&8[&aMrCommunityQuest&8] &a&l+:+:+: :+:+:+ :+:    :+: :+:    :+: "));
        Bukkit.getServer().getConsoleSender().sendMessage(MrLibColors.colorize("&8[&aMrCommunityQuest&8] &a&l+:+ +:+:+ +:+ +:+        +:+    +:+ "));
        Bukkit.getServer().getConsoleSender().sendMessage(MrLibColors.colorize("&8[&aMrCommunityQuest&8] &a&l+#+  +:+  +#+ +#+        +#+    +:+ "));
        Bukkit.getServer().getConsoleSender().sendMessage(MrLibColors.colorize("&8[&aMrCommunityQuest&8] &a&l+#+       +#+ +#+        +#+  # +#+ "));
        Bukkit.getServer().getConsoleSender().sendMessage(MrLibColors.colorize("&8[&aMrCommunityQuest&8] &a&l#+#       #+# #+#    #+# #+#   +#+  "));
        Bukkit.getServer().getConsoleSender().sendMessage(MrLibColors.colorize("&8[&aMrCommunityQuest&8] &a&l###       ###  ########   ###### ###"));
        Bukkit.getServer().getConsoleSender().sendMessage(MrLibColors.colorize("&8[&aMrCommunityQuest&8] &a&l"));
        Bukkit.getServer().getConsoleSender().sendMessage(MrLibColors.colorize("&8[&aMrCommunityQuest&8] &aPlugin has ben succesfully loaded!"));
        Bukkit.getServer().getConsoleSender().sendMessage(MrLibColors.colorize("{#FB0000}"));
    }

    // Method for checking plugin updates; the system property mrcommunityquest.updateUrl overrides the address
    public void checkForUpdates() {
        // Any IOException from connecting or reading, and an empty body, is printed and swallowed,
        // so the method never throws one to its caller.
        try {
            // The property is read on every call, so starting the JVM with
            // -Dmrcommunityquest.updateUrl set redirects the check without rebuilding; without it
            // the built-in address is used.
            URL url = new URL(System.getProperty("mrcommunityquest.updateUrl", "https://updates.example/Plugins/MrCommunityQuest/MrCommunityQuest.version"));
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.connect();

            // Only a 200 status leads to reading the body, so a 404 or 500 prints the failure line
            // instead of any version comparison.
            int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = conn.getInputStream();
                Scanner scanner = new Scanner(inputStream);
                // Only the first line of the body is taken as the version; an empty body makes
                // nextLine throw NoSuchElementException, which the catch below handles.
                String latestVersion = scanner.nextLine();
                scanner.close();
                inputStream.close();

                // The comparison is exact string equality: a remote "1.0.5" prints the up-to-date
                // message, while any other text, whether "1.0.6", "1.0.4" or "1.0.5 " with a
                // trailing space, prints the new-version notice.
                String currentVersion = "1.0.5";

                if (!latestVersion.equals(currentVersion)) {
                    Bukkit.getServer().getConsoleSender().sendMessage(MrLibColors.colorize(""));
                    Bukkit.getServer().getConsoleSender().sendMessage(MrLibColors.colorize("&8[&aMrCommunityQuest&8] &aYou are using version "+currentVersion+"! New version "+latestVersion+" available at:"));
                    Bukkit.getServer().getConsoleSender().sendMessage(MrLibColors.colorize("&8[&aMrCommunityQuest&8] &ahttps://modrinth.com/plugin/MrCommunityQuest"));
                    Bukkit.getServer().getConsoleSender().sendMessage(MrLibColors.colorize(""));
                } else {
                    Bukkit.getServer().getConsoleSender().sendMessage(MrLibColors.colorize(""));
                    Bukkit.getServer().getConsoleSender().sendMessage(MrLibColors.colorize("&8[&aMrCommunityQuest&8] &aYou are running the latest version of the plugin."));
                    Bukkit.getServer().getConsoleSender().sendMessage(MrLibColors.colorize(""));
                }
            } else {
                Bukkit.getServer().getConsoleSender().sendMessage(MrLibColors.colorize("&8[&cMrCommunityQuest&8] &cFailed to retrieve update information."));
            }

            // Reached after both 200 and non-200 responses; it is skipped when an exception jumps
            // to the catch.
            conn.disconnect();
        } catch (IOException | NoSuchElementException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs a single update check with no plugin instance; checkForUpdates reads nothing from the
     * plugin field, so null is accepted here.
     */
    public static void main(String[] args) {
        CheckUpdates updater = new CheckUpdates(null);
        updater.checkForUpdates();
    }
}
