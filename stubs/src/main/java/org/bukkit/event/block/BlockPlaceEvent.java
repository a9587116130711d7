/* Stand-in for the Bukkit API: BlockPlaceEvent (constructor simplified to block and player). */
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

/**
 * Lacks Bukkit's placed-against block, replaced state, held item, hand and canBuild.
 */
public class BlockPlaceEvent extends BlockEvent implements Cancellable {

    private final Player player;
    private boolean cancel;

    public BlockPlaceEvent(Block block, Player player) {
        super(block);
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }

    @Override
    public boolean isCancelled() {
        return cancel;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancel = cancel;
    }
}
