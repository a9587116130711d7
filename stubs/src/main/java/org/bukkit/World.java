/* Stand-in for the Bukkit API: World (no blocks, only spawned entities). */
package org.bukkit;

import java.util.List;
import java.util.function.Consumer;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

/**
 * A world: its name, its players and the entities spawned in it.
 */
public interface World {

    String getName();

    /**
     * Spawns an entity of the given type; the consumer runs before the entity is added to the world.
     */
    <T extends Entity> T spawn(Location location, Class<T> clazz, Consumer<? super T> function);

    List<Entity> getEntities();

    List<Player> getPlayers();
}
