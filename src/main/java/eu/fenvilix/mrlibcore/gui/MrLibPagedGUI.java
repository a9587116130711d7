/*
 * Spreads a list of items across pages of an inventory GUI built on MrLibGUI, keeping the bottom
 * row for navigation. Items and their click actions are added to two parallel lists, and nothing
 * is drawn until open, which resets to the first page and calls updatePage. updatePage clears the
 * item slots, places the current page's slice with handlers that run the matching action for the
 * clicking player, and then redraws the navigation row. There is one page index per GUI instance,
 * not one per player.
 */
package eu.fenvilix.mrlibcore.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class MrLibPagedGUI extends MrLibGUI {

    /**
     * Parallel with itemActions: index i in both lists belongs to the same entry, so addPageItem
     * must append to both.
     */
    private final List<ItemStack> items;
    private final List<Consumer<Player>> itemActions;
    private final int itemsPerPage;
    private final int[] itemSlots;
    private int currentPage = 0;

    public MrLibPagedGUI(String title, int rows) {
        super(title, rows);
        this.items = new ArrayList<>();
        this.itemActions = new ArrayList<>();
        this.itemsPerPage = (rows - 1) * 9; // Last row for navigation
        this.itemSlots = new int[itemsPerPage];
        
        // Item slots are simply 0 through itemsPerPage-1, which is every slot above the navigation
        // row, in order.
        for (int i = 0; i < itemsPerPage; i++) {
            itemSlots[i] = i;
        }
        
        setupNavigation();
    }

    /**
     * Appends to the end of the list. A null action is allowed and makes the item do nothing when
     * clicked. Nothing is drawn until the next updatePage, normally through open.
     */
    public MrLibPagedGUI addPageItem(ItemStack item, Consumer<Player> action) {
        items.add(item);
        itemActions.add(action);
        return this;
    }

    private void updatePage() {
        // Clear current page
        for (int slot : itemSlots) {
            // Clearing first matters on a last page with fewer items than slots, where items from
            // the previous page would otherwise stay visible.
            setItem(slot, null);
        }
        
        // Example: with 100 items at 45 per page, page index 2 gives start 90 and end min(135,
        // 100) = 100, so 10 items fill slots 0 to 9.
        int start = currentPage * itemsPerPage;
        int end = Math.min(start + itemsPerPage, items.size());
        
        for (int i = start; i < end; i++) {
            int slot = itemSlots[i - start];
            // A copy of i is needed because the lambda requires an effectively final variable; on
            // click, the handler looks up the action by this list index.
            int index = i;
            setItem(slot, items.get(i), event -> {
                if (itemActions.get(index) != null) {
                    itemActions.get(index).accept((Player) event.getWhoClicked());
                }
            });
        }
        
        updateNavigationButtons();
    }

    private void setupNavigation() {
        // Start of the bottom row; for a 54-slot inventory this is 45, which puts previous at 48,
        // the centre control at 49 and next at 50.
        int lastRow = getSize() - 9;
        
        // Previous page button
        ItemStack prevButton = createNavigationItem(Material.ARROW, "&cPrevious Page");
        setItem(lastRow + 3, prevButton, event -> {
            // Keeps the index from going below the first page.
            if (currentPage > 0) {
                currentPage--;
                updatePage();
            }
        });
        
        // Next page button
        ItemStack nextButton = createNavigationItem(Material.ARROW, "&aNext Page");
        setItem(lastRow + 5, nextButton, event -> {
            if (hasNextPage()) {
                currentPage++;
                updatePage();
            }
        });
        
        // Close button
        ItemStack closeButton = createNavigationItem(Material.BARRIER, "&cClose");
        setItem(lastRow + 4, closeButton, event -> event.getWhoClicked().closeInventory());
    }

    private void updateNavigationButtons() {
        int lastRow = getSize() - 9;
        
        // Previous button
        Material prevMaterial = currentPage > 0 ? Material.ARROW : Material.GRAY_DYE;
        // The arrow shows only when a move is possible and gray dye shows otherwise; the click
        // handlers test the same conditions.
        setItem(lastRow + 3, createNavigationItem(prevMaterial, "&cPrevious Page"));
        
        // Next button
        Material nextMaterial = hasNextPage() ? Material.ARROW : Material.GRAY_DYE;
        setItem(lastRow + 5, createNavigationItem(nextMaterial, "&aNext Page"));
        
        // Page info
        int totalPages = (int) Math.ceil((double) items.size() / itemsPerPage);
        // Ceiling division: 100 items at 45 per page gives 3 pages, while no items gives 0, which
        // Math.max displays as 1.
        ItemStack pageInfo = createNavigationItem(Material.PAPER, 
            "&ePage " + (currentPage + 1) + "/" + Math.max(1, totalPages));
        setItem(lastRow + 4, pageInfo);
    }

    private boolean hasNextPage() {
        // True while items remain past the current page: with 100 items at 45 per page, index 1
        // checks 90 < 100 (true) and index 2 checks 135 < 100 (false).
        return (currentPage + 1) * itemsPerPage < items.size();
    }

    private ItemStack createNavigationItem(Material material, String name) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            // Turns & colour codes into the § sign the client renders, as in "&aNext Page".
            meta.setDisplayName(name.replace("&", "§"));
            item.setItemMeta(meta);
        }
        return item;
    }

    @Override
    public void open(Player player) {
        // Every open starts on the first page and draws before the inventory is shown, so items
        // added after construction appear.
        currentPage = 0;
        updatePage();
        super.open(player);
    }
}
