/*
 * Singleton that forwards each call to the hologram facade and fetches the facade again on every
 * call, so a facade rebuilt after shutdown is picked up. It adds no checks or state of its own;
 * line filtering, debug logging and provider choice all happen in the facade.
 */
package eu.fenvilix.mrlibcore.holograms;

import java.util.List;

import org.bukkit.Location;

public class MrLibHologramManager {

    private static MrLibHologramManager instance;

    private MrLibHologramManager() {
    }

    /**
     * Created on first use; unlike the facade's instance, this one is never reset.
     */
    public static MrLibHologramManager getInstance() {
        if (instance == null) {
            instance = new MrLibHologramManager();
        }
        return instance;
    }

    public void createHologram(String name, Location location, List<String> lines) {
        MrLibHologramFacade.getInstance().createHologram(name, location, lines);
    }

    public void updateHologram(String name, List<String> lines) {
        MrLibHologramFacade.getInstance().updateHologram(name, lines);
    }

    public void deleteHologram(String name) {
        MrLibHologramFacade.getInstance().deleteHologram(name);
    }

    public boolean hologramExists(String name) {
        return MrLibHologramFacade.getInstance().hologramExists(name);
    }

    public void cleanupAllHolograms() {
        MrLibHologramFacade.getInstance().cleanupAllHolograms();
    }

    public String getActiveProviderName() {
        return MrLibHologramFacade.getInstance().getActiveProviderName();
    }

    public void forceUpdateAllEntityHolograms() {
        MrLibHologramFacade.getInstance().forceUpdateAllEntityHolograms();
    }

    public boolean isEnabled() {
        return MrLibHologramFacade.getInstance().isEnabled();
    }

    /**
     * The facade ignores providerName and always tries the Entity provider.
     */
    public boolean setProvider(String providerName) {
        return MrLibHologramFacade.getInstance().setProvider(providerName);
    }

    /**
     * Same result as hologramExists, since both reach the provider's existence check.
     */
    public boolean has(String name) {
        return MrLibHologramFacade.getInstance().has(name);
    }
}
