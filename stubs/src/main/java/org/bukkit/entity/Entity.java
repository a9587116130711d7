/* Stand-in for the Bukkit API: Entity. */
package org.bukkit.entity;

import java.util.List;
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

    boolean isValid();

    boolean isDead();

    boolean teleport(Location location);

    void setGravity(boolean gravity);

    boolean hasGravity();

    void setCustomName(String name);

    String getCustomName();

    void setCustomNameVisible(boolean flag);

    boolean isCustomNameVisible();

    void setMetadata(String metadataKey, MetadataValue newMetadataValue);

    List<MetadataValue> getMetadata(String metadataKey);

    boolean hasMetadata(String metadataKey);
}
