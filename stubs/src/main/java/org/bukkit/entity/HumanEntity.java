/* Stand-in for the Bukkit API: HumanEntity. */
package org.bukkit.entity;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

/**
 * A human: an inventory and an open menu.
 */
public interface HumanEntity extends LivingEntity, InventoryHolder {

    @Override
    PlayerInventory getInventory();

    /**
     * Opens the inventory as a menu (closing the one open before).
     */
    InventoryView openInventory(Inventory inventory);

    /**
     * @return the open view; when no menu is open its top is the player's own inventory
     */
    InventoryView getOpenInventory();

    void closeInventory();
}
