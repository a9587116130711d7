/* Stand-in for the Bukkit API: InventoryType (only the kinds the stand-in server opens). */
package org.bukkit.event.inventory;

public enum InventoryType {
    CHEST, PLAYER, BREWING
}
