package eu.fenvilix.mrlibcore.gui;

import eu.fenvilix.mrlibcore.utils.MrLibColors;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/**
 * A chest menu whose slots can carry click actions. MrLibGUIManager cancels every click in it
 * and runs the clicked slot's action.
 */
public class MrLibGUI implements InventoryHolder {

    private final Inventory inventory;
    private final Map<Integer, Consumer<InventoryClickEvent>> actions = new HashMap<>();

    public MrLibGUI(String title, int rows) {
        this.inventory = Bukkit.createInventory(this, rows * 9, MrLibColors.colorize(title));
    }

    /**
     * Replaces only the item; an action the slot already has stays. A null item empties the slot
     * and removes its action.
     */
    public void setItem(int slot, ItemStack item) {
        inventory.setItem(slot, item);
        if (item == null) {
            actions.remove(slot);
        }
    }

    public void setItem(int slot, ItemStack item, Consumer<InventoryClickEvent> action) {
        inventory.setItem(slot, item);
        if (action != null) {
            actions.put(slot, action);
        } else {
            actions.remove(slot);
        }
    }

    public int getSize() {
        return inventory.getSize();
    }

    public void open(Player player) {
        player.openInventory(inventory);
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    /**
     * Runs the action of the clicked slot of this menu, if it has one.
     */
    void handleClick(InventoryClickEvent event) {
        Consumer<InventoryClickEvent> action = actions.get(event.getRawSlot());
        if (action != null) {
            action.accept(event);
        }
    }
}
