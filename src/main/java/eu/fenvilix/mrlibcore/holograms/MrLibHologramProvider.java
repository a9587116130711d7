/*
 * Contract each hologram backend implements: create, update and delete by name, report existence
 * and availability, and give its name.
 */
package eu.fenvilix.mrlibcore.holograms;

import java.util.List;

import org.bukkit.Location;

public interface MrLibHologramProvider {

    void createHologram(String name, Location location, List<String> lines);

    void updateHologram(String name, List<String> lines);
    
    void deleteHologram(String name);

    boolean isEnabled();
    
    boolean hologramExists(String name);
    
    String getProviderName();
}
