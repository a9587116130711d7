package eu.fenvilix.mrlibcore;

import eu.fenvilix.mrlibcore.config.MrLibConfigDownloader;
import eu.fenvilix.mrlibcore.utils.MrLibConsoleSayer;
import eu.fenvilix.mrlibcore.utils.MrLibUpdateChecker;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Core class for registering plugins using MrLibCore.
 * This class handles plugin registration, display of information, update checks, and configuration downloads.
 */
public class MrLibRegisterPlugin {

    /**
     * Keyed by plugin name. Registering a name again replaces the earlier entry. The map is
     * static, so entries outlive the plugins until unregister is called.
     */
    private static final Map<String, RegisteredPlugin> registeredPlugins = new HashMap<>();

    /**
     * Registers a plugin with MrLibCore.
     *
     * @param plugin         The plugin instance.
     * @param modrinthSlug   Modrinth slug for update checks (optional).
     */
    public static void register(JavaPlugin plugin, String modrinthSlug) {
        // plugin must not be null.
        String name = plugin.getName();
        String version = plugin.getDescription().getVersion();

        // Store plugin information
        RegisteredPlugin registered = new RegisteredPlugin(plugin, version, modrinthSlug);
        // This overwrites any earlier registration under the same name, including its slug.
        registeredPlugins.put(name, registered);

        // Display plugin information
        MrLibConsoleSayer.MrSay_Success("Plugin connecting to MrLibCore: &e" + name + " &7v" + version);

        // Download configuration files
        downloadConfigs(plugin);

        // Check for updates if Modrinth slug is provided
        if (modrinthSlug != null && !modrinthSlug.isEmpty()) {
            // The update check runs only when a non-empty slug is given. Registration itself never
            // depends on that check.
            checkUpdates(plugin, modrinthSlug);
        }
    }

    /**
     * Registers a plugin with MrLibCore without Modrinth slug.
     *
     * @param plugin The plugin instance.
     */
    public static void register(JavaPlugin plugin) {
        String name = plugin.getName();
        String version = plugin.getDescription().getVersion();

        // Store plugin information
        RegisteredPlugin registered = new RegisteredPlugin(plugin, version, null);
        // Stored with a null slug, so checkAllUpdates skips this plugin.
        registeredPlugins.put(name, registered);

        // Display plugin information
        MrLibConsoleSayer.MrSay_Success("Plugin connecting to MrLibCore: &e" + name + " &7v" + version);

        // Download configuration files
        downloadConfigs(plugin);
    }

    /**
     * Downloads configuration files, falling back to local ones on failure.
     */
    private static void downloadConfigs(JavaPlugin plugin) {
        // Any Exception from the download is reduced to a warning, and the plugin keeps whatever
        // local files it already has.
        try {
            MrLibConfigDownloader downloader = new MrLibConfigDownloader(plugin);
            downloader.downloadConfigs();
        } catch (Exception e) {
            MrLibConsoleSayer.MrSay_Warning("[" + plugin.getName() + "] Using local configuration files");
        }
    }

    /**
     * Checks for updates using MrLibUpdateChecker.
     *
     * @param plugin       The plugin instance.
     * @param modrinthSlug The Modrinth slug for update checks.
     */
    private static void checkUpdates(JavaPlugin plugin, String modrinthSlug) {
        // checkAllUpdates tests only for null, so this guard is what skips an empty slug.
        if (modrinthSlug == null || modrinthSlug.isEmpty()) return;

        MrLibUpdateChecker.checkAndPrintVersion(plugin, modrinthSlug);
    }

    /**
     * Checks for updates for all registered plugins.
     */
    public static void checkAllUpdates() {
        // Iterates the live map. Registering or unregistering from inside the callbacks would
        // change the map during iteration.
        registeredPlugins.values().forEach(registered -> {
            if (registered.modrinthSlug != null) {
                checkUpdates(registered.plugin, registered.modrinthSlug);
            }
        });
    }

    /**
     * Gets a registered plugin by name.
     *
     * @param name The plugin name.
     * @return The registered plugin, or null if not found.
     */
    public static RegisteredPlugin getPlugin(String name) {
        return registeredPlugins.get(name);
    }

    /**
     * Gets all registered plugins.
     *
     * @return A map of registered plugins.
     */
    public static Map<String, RegisteredPlugin> getAllPlugins() {
        // Returns a copy, so callers cannot add or remove registrations through it. The
        // RegisteredPlugin objects themselves are shared.
        return new HashMap<>(registeredPlugins);
    }

    /**
     * Removes a plugin registration.
     *
     * @param name The plugin name.
     */
    public static void unregister(String name) {
        registeredPlugins.remove(name);
    }

    /**
     * Formats the plugin name for consistent display.
     *
     * @param name The plugin name.
     * @return The formatted name.
     */
    private static String formatPluginName(String name) {
        // Pads with spaces on the right to 15 characters. For example, "Foo" gets 12 trailing
        // spaces. Longer names are not cut.
        return String.format("%-15s", name);
    }

    /**
     * Formats the plugin version for consistent display.
     *
     * @param version The plugin version.
     * @return The formatted version.
     */
    private static String formatVersion(String version) {
        // Pads with spaces on the right to 26 characters. Longer strings are not cut.
        return String.format("%-26s", version);
    }

    // Inner class to hold registered plugin information
    public static class RegisteredPlugin {
        private final JavaPlugin plugin;
        private final String version;
        private final String modrinthSlug;

        public RegisteredPlugin(JavaPlugin plugin, String version, String modrinthSlug) {
            this.plugin = plugin;
            this.version = version;
            this.modrinthSlug = modrinthSlug;
        }

        public JavaPlugin getPlugin() {
            return plugin;
        }

        public String getVersion() {
            return version;
        }

        public String getModrinthSlug() {
            return modrinthSlug;
        }

        /**
         * Read from the plugin each time, not stored at registration.
         */
        public String getName() {
            return plugin.getName();
        }
    }
}
