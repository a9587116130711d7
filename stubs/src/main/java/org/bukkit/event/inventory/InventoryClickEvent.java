/* Stand-in for the Bukkit API: InventoryClickEvent (constructor simplified: who clicked, the clicked inventory, the slot). */
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/**
 * A click on a slot of an open menu (top inventory) or of the player's own inventory.
 */
public class InventoryClickEvent extends Event implements Cancellable {

    private final HumanEntity whoClicked;
    private final InventoryView view;
    private final Inventory clickedInventory;
    private final int slot;
    private boolean cancelled;

    public InventoryClickEvent(HumanEntity whoClicked, Inventory clickedInventory, int slot) {
        this.whoClicked = whoClicked;
        this.view = whoClicked.getOpenInventory();
        this.clickedInventory = clickedInventory;
        this.slot = slot;
    }

    public HumanEntity getWhoClicked() {
        return whoClicked;
    }

    /**
     * @return the top inventory of the view (the open menu)
     */
    public Inventory getInventory() {
        return view != null ? view.getTopInventory() : clickedInventory;
    }

    /**
     * @return the slot counted over the view: top slots first, then the player's inventory
     */
    public int getRawSlot() {
        if (view == null || clickedInventory == view.getTopInventory()) {
            return slot;
        }
        return view.getTopInventory().getSize() + slot;
    }

    /**
     * @return the item in the clicked slot, or null when it is empty
     */
    public ItemStack getCurrentItem() {
        return clickedInventory.getItem(slot);
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }
}
