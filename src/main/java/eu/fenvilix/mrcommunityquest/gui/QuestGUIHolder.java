/*
 * Marks inventories as quest menus by their holder type: openQuestMenu creates a holder, builds
 * the inventory with it, then stores the inventory back, and isQuestGUI tests an inventory's
 * holder with instanceof.
 */
package eu.fenvilix.mrcommunityquest.gui;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.Plugin;

/**
 * Custom InventoryHolder for Quest GUIs to ensure safe identification
 */
public class QuestGUIHolder implements InventoryHolder {
    
    private final Plugin plugin;
    /**
     * Stays null until setInventory runs, so getInventory returns null in the meantime.
     */
    private Inventory inventory;
    
    public QuestGUIHolder(Plugin plugin) {
        this.plugin = plugin;
        this.inventory = null;
    }
    
    @Override
    public Inventory getInventory() {
        return inventory;
    }
    
    public void setInventory(Inventory inventory) {
        this.inventory = inventory;
    }
    
    /**
     * Safely checks if an inventory belongs to this plugin
     */
    public static boolean isQuestGUI(Inventory inventory, Plugin plugin) {
        if (inventory == null || plugin == null) return false;
        
        // Any exception thrown by getHolder is treated as meaning the inventory is not a quest
        // menu.
        try {
            InventoryHolder holder = inventory.getHolder();
            return holder instanceof QuestGUIHolder;
        } catch (Exception ignored) {
            return false;
        }
    }
}
