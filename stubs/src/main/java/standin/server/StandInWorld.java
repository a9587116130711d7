/* Stand-in server part: a world (no blocks or mobs), keeping the entities spawned in it. */
package standin.server;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Display;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;

/**
 * A world: spawns text displays and armour stands and keeps them until removed.
 */
public class StandInWorld implements World {

    private final StandInServer server;
    private final String name;
    private final List<Entity> entities = new CopyOnWriteArrayList<>();

    StandInWorld(StandInServer server, String name) {
        this.server = server;
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Spawns a TextDisplay or an ArmorStand; only on the main thread, as on a real server.
     */
    @Override
    public <T extends Entity> T spawn(Location location, Class<T> clazz, Consumer<? super T> function) {
        if (!server.isPrimaryThread()) {
            throw new IllegalStateException("Asynchronous entity add!");
        }
        Location at = location.clone();
        at.setWorld(this);
        StandInEntity entity;
        if (clazz == TextDisplay.class || clazz == Display.class || clazz == StandInTextDisplay.class) {
            entity = new StandInTextDisplay(at);
        } else if (clazz == ArmorStand.class || clazz == StandInArmorStand.class) {
            entity = new StandInArmorStand(at);
        } else {
            throw new IllegalArgumentException("Cannot spawn an entity for " + clazz.getName());
        }
        T spawned = clazz.cast(entity);
        if (function != null) {
            function.accept(spawned);
        }
        entities.add(entity);
        return spawned;
    }

    /**
     * As when the world's chunks unload and load again: each text display comes back as a new
     * object with the same UUID, place and text; the old object is no longer in the world.
     */
    public void reloadTextDisplays() {
        entities.replaceAll(e -> e instanceof StandInTextDisplay old ? old.reloaded() : e);
    }

    void addEntity(Entity entity) {
        if (!entities.contains(entity)) {
            entities.add(entity);
        }
    }

    boolean removeEntity(Entity entity) {
        return entities.remove(entity);
    }

    /**
     * @return the spawned entities still in this world, then the online players in it
     */
    @Override
    public List<Entity> getEntities() {
        List<Entity> result = new ArrayList<>(entities);
        result.addAll(getPlayers());
        return result;
    }

    @Override
    public List<Player> getPlayers() {
        List<Player> result = new ArrayList<>();
        for (Player player : server.getOnlinePlayers()) {
            if (player.getWorld() == this) {
                result.add(player);
            }
        }
        return result;
    }

    @Override
    public String toString() {
        return "StandInWorld{" + name + "}";
    }
}
