/* Stand-in server part: an inventory (chest menu or, as subclass, a player's). */
package standin.server;

import java.util.HashMap;

import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/**
 * Slots holding item stacks; an empty slot holds null.
 */
public class StandInInventory implements Inventory {

    private final InventoryHolder holder;
    private final String title;
    private final InventoryType type;
    protected final ItemStack[] contents;

    public StandInInventory(InventoryHolder holder, int size, String title) {
        this(holder, size, title, InventoryType.CHEST);
    }

    public StandInInventory(InventoryHolder holder, int size, String title, InventoryType type) {
        this.holder = holder;
        this.title = title;
        this.type = type;
        this.contents = new ItemStack[size];
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int getSize() {
        return contents.length;
    }

    @Override
    public synchronized ItemStack getItem(int index) {
        return contents[index];
    }

    @Override
    public synchronized void setItem(int index, ItemStack item) {
        contents[index] = item == null || item.getType() == null || item.getType().isAir() ? null : item.clone();
    }

    @Override
    public synchronized ItemStack[] getContents() {
        return contents.clone();
    }

    private static boolean empty(ItemStack stack) {
        return stack == null || stack.getType() == null || stack.getType().isAir() || stack.getAmount() <= 0;
    }

    @Override
    public synchronized HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            ItemStack item = items[i];
            // A null, air or non-positive stack is skipped silently here, whereas CraftBukkit's
            // inventory rejects a null stack with IllegalArgumentException.
            if (empty(item)) {
                continue;
            }
            int max = Math.min(item.getMaxStackSize(), 64);
            int remaining = item.getAmount();
            for (int slot = 0; slot < contents.length && remaining > 0; slot++) {
                ItemStack stack = contents[slot];
                if (!empty(stack) && stack.isSimilar(item) && stack.getAmount() < max) {
                    int add = Math.min(remaining, max - stack.getAmount());
                    stack.setAmount(stack.getAmount() + add);
                    remaining -= add;
                }
            }
            for (int slot = 0; slot < contents.length && remaining > 0; slot++) {
                if (empty(contents[slot])) {
                    int put = Math.min(remaining, max);
                    ItemStack copy = item.clone();
                    copy.setAmount(put);
                    contents[slot] = copy;
                    remaining -= put;
                }
            }
            if (remaining > 0) {
                ItemStack left = item.clone();
                left.setAmount(remaining);
                leftover.put(i, left);
            }
        }
        return leftover;
    }

    @Override
    public boolean contains(Material material) {
        return first(material) >= 0;
    }

    @Override
    public synchronized int first(Material material) {
        for (int i = 0; i < contents.length; i++) {
            if (!empty(contents[i]) && contents[i].getType() == material) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public InventoryHolder getHolder() {
        return holder;
    }

    @Override
    public InventoryType getType() {
        return type;
    }
}
