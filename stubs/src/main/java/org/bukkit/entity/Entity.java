/* Stand-in for the Bukkit API: Entity. */
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.metadata.MetadataValue;

/**
 * Something in a world: its id, type, place, name and metadata.
 */
public interface Entity {

    UUID getUniqueId();

    EntityType getType();

    World getWorld();

    Location getLocation();

    void remove();

    boolean teleport(Location location);

    void setGravity(boolean gravity);

    void setCustomName(String name);

    String getCustomName();

    void setCustomNameVisible(boolean flag);

    void setMetadata(String metadataKey, MetadataValue newMetadataValue);
}
