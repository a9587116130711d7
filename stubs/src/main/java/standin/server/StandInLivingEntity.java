/* Stand-in server part: a living entity (a mob for death events). */
package standin.server;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

/**
 * A living entity with the player who killed it.
 */
public class StandInLivingEntity extends StandInEntity implements LivingEntity {

    private Player killer;

    public StandInLivingEntity(EntityType type, Location location) {
        super(type, location);
    }

    protected StandInLivingEntity(UUID uniqueId, EntityType type, Location location) {
        super(uniqueId, type, location);
    }

    @Override
    public Player getKiller() {
        return killer;
    }

    public void setKiller(Player killer) {
        this.killer = killer;
    }
}
