/* Stand-in for the Bukkit API: PlayerInventory (36 slots, slots 0-8 the hotbar). */
package org.bukkit.inventory;

public interface PlayerInventory extends Inventory {

    /**
     * @return the item in the held slot, an AIR stack when empty
     */
    ItemStack getItemInMainHand();

    void setItemInMainHand(ItemStack item);
}
