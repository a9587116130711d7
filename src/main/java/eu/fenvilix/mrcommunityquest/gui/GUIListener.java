package eu.fenvilix.mrcommunityquest.gui;

import eu.fenvilix.mrcommunityquest.MrCommunityQuest;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;

/**
 * The quest menu is read-only: every click while it is open is cancelled.
 */
public class GUIListener implements Listener {

    private final MrCommunityQuest plugin;

    public GUIListener(MrCommunityQuest plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (QuestGUIHolder.isQuestGUI(event.getInventory(), plugin)) {
            event.setCancelled(true);
        }
    }
}
