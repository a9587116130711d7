/* Stand-in server part: an armour stand. */
package standin.server;

import org.bukkit.Location;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.EntityType;

public class StandInArmorStand extends StandInLivingEntity implements ArmorStand {

    private boolean visible = true;
    private boolean marker;
    private boolean small;

    public StandInArmorStand(Location location) {
        super(EntityType.ARMOR_STAND, location);
    }

    /**
     * These setters only store the flag; a server changes the stand itself.
     */
    @Override
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public void setMarker(boolean marker) {
        this.marker = marker;
    }

    @Override
    public void setSmall(boolean small) {
        this.small = small;
    }
}
