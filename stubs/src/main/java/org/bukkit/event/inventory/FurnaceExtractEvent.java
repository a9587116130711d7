/* Stand-in for the Bukkit API: FurnaceExtractEvent. */
package org.bukkit.event.inventory;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;

/**
 * Unlike Bukkit, block, amount and experience have no getters here.
 */
public class FurnaceExtractEvent extends Event {

    private final Player player;
    private final Block block;
    private final Material itemType;
    private final int itemAmount;

    public FurnaceExtractEvent(Player player, Block block, Material itemType, int itemAmount) {
        this.player = player;
        this.block = block;
        this.itemType = itemType;
        this.itemAmount = itemAmount;
    }

    public Player getPlayer() {
        return player;
    }

    public Material getItemType() {
        return itemType;
    }
}
