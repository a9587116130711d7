/*
 * Adapts MrLibHologramProvider calls to the TextDisplay manager. Each method passes its arguments
 * on unchanged and keeps no state of its own, so which holograms exist and how their lines render
 * is decided entirely by the manager.
 */
package eu.fenvilix.mrlibcore.holograms.providers;

import eu.fenvilix.mrlibcore.holograms.MrLibHologramProvider;
import eu.fenvilix.mrlibcore.holograms.displays.MrLibTextDisplayHologramManager;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.plugin.Plugin;

/**
 * MrLibCore's own hologram provider: every line is a TextDisplay entity, kept by the shared
 * MrLibTextDisplayHologramManager.
 */
public class MrLibEntityHologramProvider implements MrLibHologramProvider {

    private final MrLibTextDisplayHologramManager manager;

    public MrLibEntityHologramProvider(Plugin plugin) {
        // The manager is looked up once, when the provider is built, and every later call goes to
        // that same object.
        this.manager = MrLibTextDisplayHologramManager.getInstance(plugin);
    }

    @Override
    public void createHologram(String name, Location location, List<String> lines) {
        manager.createHologram(name, location, lines);
    }

    @Override
    public void updateHologram(String name, List<String> lines) {
        manager.updateHologram(name, lines);
    }

    @Override
    public void deleteHologram(String name) {
        // The provider's delete maps to the manager's remove, keyed by the same name that was
        // given to createHologram.
        manager.removeHologram(name);
    }

    /**
     * TextDisplay entities need no other plugin, so this provider is always available.
     */
    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean hologramExists(String name) {
        return manager.hologramExists(name);
    }

    @Override
    public String getProviderName() {
        return "MrLibCore-Entity";
    }

    public void cleanupAllHolograms() {
        manager.removeAllHolograms();
    }

    public String getPerformanceStats() {
        return manager.getPerformanceStats();
    }

    public void forceUpdateAll() {
        manager.forceUpdateAll();
    }

    public void shutdown() {
        manager.shutdown();
    }
}
