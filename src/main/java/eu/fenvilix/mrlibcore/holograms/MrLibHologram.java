/*
 * Binds one hologram name to a provider and forwards create, update, delete and existence checks
 * under that name, so the name is the only identity the provider sees. It keeps no lines or
 * location of its own.
 */
package eu.fenvilix.mrlibcore.holograms;

import java.util.List;

import org.bukkit.Location;

public class MrLibHologram {
    private final String name;
    private final MrLibHologramProvider provider;

    public MrLibHologram(String name, MrLibHologramProvider provider) {
        this.name = name;
        this.provider = provider;
    }

    public void create(Location location, List<String> lines) {
        provider.createHologram(name, location, lines);
    }

    public void update(List<String> lines) {
        provider.updateHologram(name, lines);
    }

    public void delete() {
        provider.deleteHologram(name);
    }

    public boolean exists() {
        return provider.hologramExists(name);
    }

    public String getName() {
        return name;
    }
}
