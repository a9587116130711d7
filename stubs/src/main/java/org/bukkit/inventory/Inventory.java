/* Stand-in for the Bukkit API: Inventory. */
package org.bukkit.inventory;

import java.util.HashMap;

import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryType;

/**
 * Numbered slots holding item stacks (an empty slot holds null).
 */
public interface Inventory {

    int getSize();

    ItemStack getItem(int index);

    /**
     * Puts a copy of the item in the slot; null empties it.
     */
    void setItem(int index, ItemStack item);

    /**
     * @return the stored stacks (changing one changes the inventory); empty slots are null
     */
    ItemStack[] getContents();

    /**
     * Adds the items, filling similar stacks first, then empty slots.
     *
     * @return what did not fit, by argument index
     */
    HashMap<Integer, ItemStack> addItem(ItemStack... items);

    boolean contains(Material material);

    int first(Material material);

    InventoryHolder getHolder();

    InventoryType getType();
}
