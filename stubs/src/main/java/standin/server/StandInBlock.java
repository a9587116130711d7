/* Stand-in server part: a block (type and position only). */
package standin.server;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;

public class StandInBlock implements Block {

    private final World world;
    private final int x;
    private final int y;
    private final int z;
    private Material type;

    public StandInBlock(Location location, Material type) {
        this.world = location.getWorld();
        this.x = location.getBlockX();
        this.y = location.getBlockY();
        this.z = location.getBlockZ();
        this.type = type;
    }

    @Override
    public World getWorld() {
        return world;
    }

    /**
     * Gives the construction type; a server block reads its world's current type.
     */
    @Override
    public Material getType() {
        return type;
    }

    @Override
    public String toString() {
        return "StandInBlock{" + type + " at " + x + "," + y + "," + z + "}";
    }
}
