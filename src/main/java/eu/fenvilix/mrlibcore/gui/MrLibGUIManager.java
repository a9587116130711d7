package eu.fenvilix.mrlibcore.gui;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;

/**
 * Cancels clicks in MrLibGUI menus, so no item can be taken out or put in, and runs the clicked
 * slot's action.
 */
public class MrLibGUIManager implements Listener {

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getInventory().getHolder() instanceof MrLibGUI gui)) return;

        event.setCancelled(true);
        // Clicks in the player's own inventory below the menu only get cancelled.
        if (event.getRawSlot() >= 0 && event.getRawSlot() < gui.getSize()) {
            gui.handleClick(event);
        }
    }
}
