/* Stand-in for the Bukkit API: Inventory. */
package org.bukkit.inventory;

import java.util.HashMap;

import org.bukkit.Material;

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

    void setContents(ItemStack[] items);

    /**
     * Adds the items, filling similar stacks first, then empty slots.
     *
     * @return what did not fit, by argument index
     */
    HashMap<Integer, ItemStack> addItem(ItemStack... items);

    /**
     * Removes the amounts of similar items.
     *
     * @return what could not be removed, by argument index
     */
    HashMap<Integer, ItemStack> removeItem(ItemStack... items);

    boolean contains(Material material);

    /**
     * @return true when the stacks of this material add up to at least the amount
     */
    boolean contains(Material material, int amount);

    boolean containsAtLeast(ItemStack item, int amount);

    int first(Material material);

    int firstEmpty();

    void remove(Material material);

    void clear(int index);

    void clear();

    boolean isEmpty();

    InventoryHolder getHolder();
}
