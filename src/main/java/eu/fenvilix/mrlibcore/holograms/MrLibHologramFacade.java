/*
 * A lazily created singleton that picks one hologram backend and routes hologram calls through it.
 * Setup registers only the Entity provider, built with the MrLibCore plugin, and makes it active
 * if it reports itself enabled. A null active provider means holograms are off, and the calls then
 * do nothing or return false. Lines for create and update are first stripped of (!...) sections.
 * Create, update, delete and cleanup log details when the MrLibCore config has debug-holograms
 * set. shutdown cleans up, stops the provider and drops the singleton.
 */
package eu.fenvilix.mrlibcore.holograms;

import eu.fenvilix.mrlibcore.holograms.providers.MrLibEntityHologramProvider;
import eu.fenvilix.mrlibcore.utils.MrLibConsoleSayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;

public class MrLibHologramFacade {

    private static MrLibHologramFacade instance;
    /**
     * Keyed by provider name; setupProviders clears and refills the map, so it only ever holds the
     * Entity provider.
     */
    private final Map<String, MrLibHologramProvider> providers;
    /**
     * Null when the Entity provider was not enabled at setup, or after shutdown; isEnabled tests
     * exactly this.
     */
    private MrLibHologramProvider activeProvider;
    private String preferredProvider; // Always forced to the Entity provider

    private MrLibHologramFacade() {
        this.providers = new HashMap<>();
        this.preferredProvider = null;
        setupProviders();
    }

    public static MrLibHologramFacade getInstance() {
        // The first call also runs setupProviders, which looks up the MrLibCore plugin and logs
        // whether holograms are enabled.
        if (instance == null) {
            instance = new MrLibHologramFacade();
        }
        return instance;
    }

    /**
     * The argument is only logged: the preference is always set to the Entity name, and the
     * providers are rebuilt, which replaces the Entity provider with a new instance.
     */
    public void setPreferredProvider(String providerName) {
        // Only the MrLibCore Entity provider is supported
        MrLibConsoleSayer.MrSay_Warning("Only MrLibCore-Entity provider is supported. Ignoring preference: " + providerName);
        this.preferredProvider = "MrLibCore-Entity";
        setupProviders();
    }

    private void setupProviders() {
        // Bukkit returns null here when no plugin named MrLibCore is loaded; the value is passed
        // unchanged to the Entity provider.
        org.bukkit.plugin.Plugin mrLibCorePlugin = org.bukkit.Bukkit.getPluginManager().getPlugin("MrLibCore");
        
        // Clearing first means a repeated setup discards the earlier provider object instead of
        // keeping two.
        providers.clear();
        
        // Register only MrLibCore Entity provider; no others
        providers.put("MrLibCore-Entity", new MrLibEntityHologramProvider(mrLibCorePlugin));
        
        // Activate Entity provider if available
        MrLibHologramProvider entityProvider = providers.get("MrLibCore-Entity");
        // isEnabled on the freshly built provider decides whether holograms are on; otherwise
        // activeProvider is reset to null.
        if (entityProvider != null && entityProvider.isEnabled()) {
            this.activeProvider = entityProvider;
            MrLibConsoleSayer.MrSay_Success("Hologram support enabled: MrLibCore Entity (forced)");
        } else {
            this.activeProvider = null;
            MrLibConsoleSayer.MrSay_Warning("Hologram support disabled: MrLibCore Entity provider not available");
        }
    }

    /**
     * providerName is ignored. True means the existing Entity provider was enabled and is now
     * active; false leaves activeProvider unchanged.
     */
    public boolean setProvider(String providerName) {
        // Only allow MrLibCore-Entity
        MrLibHologramProvider provider = providers.get("MrLibCore-Entity");
        
        if (provider != null && provider.isEnabled()) {
            this.activeProvider = provider;
            MrLibConsoleSayer.MrSay_Success("Hologram provider set to: MrLibCore Entity (forced)");
            return true;
        }
        
        MrLibConsoleSayer.MrSay_Warning("Failed to set hologram provider: MrLibCore-Entity (not available)");
        return false;
    }

    public boolean isEnabled() {
        return activeProvider != null;
    }

    public void createHologram(String name, Location location, List<String> lines) {
        if (isEnabled()) {
            // Filtering happens here, so the provider always gets a new list with (!...) sections
            // removed and null lines dropped, never the caller's list.
            List<String> filteredLines = filterHologramLines(lines);
            // Verbose debug: facade create
            try {
                org.bukkit.plugin.Plugin p = org.bukkit.Bukkit.getPluginManager().getPlugin("MrLibCore");
                // The flag is read from the plugin config on every call, and any error in this
                // logging block is swallowed so it cannot stop the provider call that follows.
                boolean debug = p != null && p.getConfig().getBoolean("debug-holograms", false);
                if (debug) {
                    String prov = activeProvider != null ? activeProvider.getProviderName() : "null";
                    String world = (location != null && location.getWorld() != null) ? location.getWorld().getName() : "null";
                    MrLibConsoleSayer.MrSay_Info("[Holograms-Facade] create name='" + name + "' provider=" + prov + " world=" + world + " loc=" + (location != null ? String.format("(%.2f, %.2f, %.2f)", location.getX(), location.getY(), location.getZ()) : "null") + " lines=" + (filteredLines != null ? filteredLines.size() : 0));
                }
            } catch (Throwable ignored) {}
            activeProvider.createHologram(name, location, filteredLines);
        }
    }

    public void updateHologram(String name, List<String> lines) {
        if (isEnabled()) {
            List<String> filteredLines = filterHologramLines(lines);
            // Verbose debug: facade update
            try {
                org.bukkit.plugin.Plugin p = org.bukkit.Bukkit.getPluginManager().getPlugin("MrLibCore");
                boolean debug = p != null && p.getConfig().getBoolean("debug-holograms", false);
                if (debug) {
                    String prov = activeProvider != null ? activeProvider.getProviderName() : "null";
                    MrLibConsoleSayer.MrSay_Info("[Holograms-Facade] update name='" + name + "' provider=" + prov + " lines=" + (filteredLines != null ? filteredLines.size() : 0));
                }
            } catch (Throwable ignored) {}
            activeProvider.updateHologram(name, filteredLines);
        }
    }

    public void deleteHologram(String name) {
        if (isEnabled()) {
            // Verbose debug: facade delete
    try {
        org.bukkit.plugin.Plugin p = org.bukkit.Bukkit.getPluginManager().getPlugin("MrLibCore");
        boolean debug = p != null && p.getConfig().getBoolean("debug-holograms", false);
        if (debug) {
        String prov = activeProvider != null ? activeProvider.getProviderName() : "null";
        MrLibConsoleSayer.MrSay_Info("[Holograms-Facade] delete name='" + name + "' provider=" + prov);
        }
    } catch (Throwable ignored) {}
            activeProvider.deleteHologram(name);
        }
    }
    
    // Method for bulk hologram cleanup
    public void cleanupAllHolograms() {
        // Bulk cleanup exists only on the Entity provider, so this does nothing when holograms are
        // off.
        if (activeProvider instanceof MrLibEntityHologramProvider) {
            // Verbose debug
            try {
                org.bukkit.plugin.Plugin p = org.bukkit.Bukkit.getPluginManager().getPlugin("MrLibCore");
                boolean debug = p != null && p.getConfig().getBoolean("debug-holograms", false);
                if (debug) {
                    MrLibConsoleSayer.MrSay_Info("[Holograms-Facade] cleanupAllHolograms invoked");
                }
            } catch (Throwable ignored) {}
            ((MrLibEntityHologramProvider) activeProvider).cleanupAllHolograms();
        }
    }

    public boolean hologramExists(String name) {
        if (isEnabled()) {
            return activeProvider.hologramExists(name);
        }
        return false;
    }

    /**
     * Gives the same result as hologramExists.
     */
    public boolean has(String name) {
        if (isEnabled()) {
            return activeProvider.hologramExists(name);
        }
        return false;
    }

    public String getActiveProviderName() {
        if (activeProvider == null) return null;
        return activeProvider.getProviderName();
    }

    public MrLibHologramProvider getActiveProvider() {
        return activeProvider;
    }
    
    // Entity provider specific methods
    
    public String getEntityHologramPerformanceStats() {
        // Returns null when the Entity provider is not active.
        if (activeProvider instanceof MrLibEntityHologramProvider) {
            return ((MrLibEntityHologramProvider) activeProvider).getPerformanceStats();
        }
        return null;
    }
    
    public void forceUpdateAllEntityHolograms() {
        if (activeProvider instanceof MrLibEntityHologramProvider) {
            ((MrLibEntityHologramProvider) activeProvider).forceUpdateAll();
        }
    }
    
    public boolean isUsingEntityProvider() {
        return activeProvider instanceof MrLibEntityHologramProvider;
    }
    
    /**
     * Order matters: cleanup and the provider shutdown both go through activeProvider, so it must
     * still be set while they run; clearing it first would skip both.
     */
    public void shutdown() {
        cleanupAllHolograms();
        if (activeProvider instanceof MrLibEntityHologramProvider) {
            ((MrLibEntityHologramProvider) activeProvider).shutdown();
        }
        providers.clear();
        activeProvider = null;
        // Resetting the singleton lets a later getInstance rebuild the providers from scratch.
        instance = null;
    }

    /**
     * Filters hologram lines by removing parenthesized sections that start with '!'
     * @param lines The original hologram lines
     * @return Filtered hologram lines with those sections removed
     */
    private List<String> filterHologramLines(List<String> lines) {
        // A null list becomes an empty list, so providers never receive null.
        if (lines == null) return new ArrayList<>();
        
        List<String> filteredLines = new ArrayList<>();
        
        for (String line : lines) {
            if (line != null) {
                // Remove everything between (! and ) including the parentheses
                String filteredLine = line.replaceAll("\\(!.*?\\)", "");
                filteredLines.add(filteredLine);
            }
        }
        
        return filteredLines;
    }
}
