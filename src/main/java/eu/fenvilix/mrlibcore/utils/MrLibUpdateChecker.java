package eu.fenvilix.mrlibcore.utils;

import eu.fenvilix.mrlibcore.MrLibCore;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Asks Modrinth's API (v2) for the versions of a project. The API base address is MrLibCore's
 * config setting "update-check-url".
 */
public class MrLibUpdateChecker {

    private static final String DEFAULT_API_URL = "https://api.modrinth.com/v2";
    private static final Pattern VERSION_NUMBER_PATTERN = Pattern.compile("\"version_number\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

    private final JavaPlugin plugin;
    private final String slug;

    public MrLibUpdateChecker(JavaPlugin plugin, String slug) {
        this.plugin = plugin;
        this.slug = slug;
    }

    /**
     * The request runs off the main thread. The callback runs on the main thread with the newest
     * version number, or null when the request or the parsing failed.
     */
    public void fetchLatestVersion(Consumer<String> callback) {
        String address = getApiUrl() + "/project/" + slug + "/version";
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            String latest = null;
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
                conn.setRequestMethod("GET");
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(5000);
                // Modrinth asks every client to name itself.
                conn.setRequestProperty("User-Agent", plugin.getName() + "/" + plugin.getDescription().getVersion());
                if (conn.getResponseCode() == 200) {
                    try (InputStream in = conn.getInputStream()) {
                        String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                        // Modrinth lists the versions newest first, so the first version_number
                        // is the latest.
                        Matcher matcher = VERSION_NUMBER_PATTERN.matcher(body);
                        if (matcher.find()) {
                            latest = matcher.group(1);
                        }
                    }
                }
                conn.disconnect();
            } catch (Exception ignored) {
            }
            String result = latest;
            Bukkit.getScheduler().runTask(plugin, () -> callback.accept(result));
        });
    }

    /**
     * Prints whether a newer version than the plugin's own exists.
     */
    public static void checkAndPrintVersion(JavaPlugin plugin, String slug) {
        String current = plugin.getDescription().getVersion();
        new MrLibUpdateChecker(plugin, slug).fetchLatestVersion(latest -> {
            if (latest == null) {
                MrLibConsoleSayer.MrSay_Warning("[" + plugin.getName() + "] Could not check for updates.");
            } else if (isNewer(latest, current)) {
                MrLibConsoleSayer.MrSay_Warning("[" + plugin.getName() + "] New version available: &f" + latest + " &e(you have " + current + ")");
                MrLibConsoleSayer.MrSay_Warning("[" + plugin.getName() + "] Download: https://modrinth.com/plugin/" + slug);
            } else {
                MrLibConsoleSayer.MrSay_Success("[" + plugin.getName() + "] You are running the latest version: &f" + current);
            }
        });
    }

    /**
     * Compares the numbers in both versions from left to right. For example, "1.0.10" is newer
     * than "1.0.9", and "1.1" is newer than "1.0.5".
     */
    private static boolean isNewer(String latest, String current) {
        String[] latestParts = latest.replaceAll("[^0-9.]", "").split("\\.");
        String[] currentParts = current.replaceAll("[^0-9.]", "").split("\\.");
        for (int i = 0; i < Math.max(latestParts.length, currentParts.length); i++) {
            int l = i < latestParts.length && !latestParts[i].isEmpty() ? Integer.parseInt(latestParts[i]) : 0;
            int c = i < currentParts.length && !currentParts[i].isEmpty() ? Integer.parseInt(currentParts[i]) : 0;
            if (l != c) return l > c;
        }
        return false;
    }

    private String getApiUrl() {
        MrLibCore core = MrLibCore.getInstance();
        String url = core != null ? core.getConfig().getString("update-check-url", DEFAULT_API_URL) : DEFAULT_API_URL;
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }
}
