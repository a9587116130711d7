/* Stand-in server part: a player's inventory (36 slots, hotbar 0-8, main hand = held slot, 0 at first). */
package standin.server;

import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class StandInPlayerInventory extends StandInInventory implements PlayerInventory {

    private int heldSlot = 0;

    public StandInPlayerInventory(StandInPlayer player) {
        // Storage only; Bukkit's player inventory has 41 slots, with armour and off hand.
        super(player, 36, "Inventory", InventoryType.PLAYER);
    }

    @Override
    public synchronized ItemStack getItemInMainHand() {
        ItemStack stack = getItem(heldSlot);
        return stack == null ? new ItemStack(Material.AIR, 0) : stack;
    }

    @Override
    public void setItemInMainHand(ItemStack item) {
        setItem(heldSlot, item);
    }
}
