/* Stand-in for the Bukkit API: Block. */
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.World;

/**
 * One block: its type and position.
 */
public interface Block {

    World getWorld();

    Material getType();
}
