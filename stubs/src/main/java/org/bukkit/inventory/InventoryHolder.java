/* Stand-in for the Bukkit API: InventoryHolder. */
package org.bukkit.inventory;

public interface InventoryHolder {

    Inventory getInventory();
}
