/* Stand-in server part: an entity (id, type, place, name, metadata); no movement or physics. */
package standin.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.metadata.MetadataValue;

/**
 * A plain entity of some type in a world.
 */
public class StandInEntity implements Entity {

    private final UUID uniqueId;
    private final EntityType type;
    private Location location;
    private boolean removed;
    private boolean gravity = true;
    private String customName;
    private boolean customNameVisible;
    private final Map<String, List<MetadataValue>> metadata = new ConcurrentHashMap<>();

    public StandInEntity(EntityType type, Location location) {
        this(UUID.randomUUID(), type, location);
    }

    protected StandInEntity(UUID uniqueId, EntityType type, Location location) {
        this.uniqueId = uniqueId;
        this.type = type;
        this.location = location.clone();
    }

    @Override
    public UUID getUniqueId() {
        return uniqueId;
    }

    @Override
    public EntityType getType() {
        return type;
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    /**
     * Removes the entity from its world.
     */
    @Override
    public void remove() {
        removed = true;
        if (location.getWorld() instanceof StandInWorld world) {
            world.removeEntity(this);
        }
    }

    /**
     * Moves the entity (also between worlds).
     */
    @Override
    public boolean teleport(Location target) {
        if (removed || target == null) {
            return false;
        }
        World from = location.getWorld();
        location = target.clone();
        if (from != target.getWorld() && from instanceof StandInWorld old && old.removeEntity(this)
                && target.getWorld() instanceof StandInWorld now) {
            now.addEntity(this);
        }
        return true;
    }

    @Override
    public void setGravity(boolean gravity) {
        this.gravity = gravity;
    }

    @Override
    public void setCustomName(String name) {
        this.customName = name;
    }

    @Override
    public String getCustomName() {
        return customName;
    }

    @Override
    public void setCustomNameVisible(boolean flag) {
        this.customNameVisible = flag;
    }

    /**
     * Keeps one value per owning plug-in under the key (a new value of the same plug-in replaces the old).
     */
    @Override
    public void setMetadata(String metadataKey, MetadataValue newMetadataValue) {
        List<MetadataValue> values = metadata.computeIfAbsent(metadataKey, k -> new ArrayList<>());
        synchronized (values) {
            // A null value only fails, with a NullPointerException, when the key already holds
            // values, while Bukkit's metadata store always refuses it.
            values.removeIf(v -> v.getOwningPlugin() == newMetadataValue.getOwningPlugin());
            values.add(newMetadataValue);
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + type + ", " + uniqueId + "}";
    }
}
