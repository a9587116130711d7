/* Stand-in for the Bukkit API: ItemStack. */
package org.bukkit.inventory;

import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

import standin.server.StandInItemMeta;
import standin.server.StandInPotionMeta;

/**
 * A stack of items: type, amount and meta (name, lore, model data).
 */
public class ItemStack implements Cloneable {

    private Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public ItemStack(ItemStack stack) {
        this.type = stack.type;
        this.amount = stack.amount;
        this.meta = stack.meta == null ? null : stack.meta.clone();
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getMaxStackSize() {
        return type == null ? 64 : type.getMaxStackSize();
    }

    /**
     * @return a copy of the meta (an empty one when none is set; a PotionMeta for potions), null for air
     */
    public ItemMeta getItemMeta() {
        if (type == null || type.isAir()) {
            return null;
        }
        if (meta == null) {
            return type.name().endsWith("POTION") ? new StandInPotionMeta() : new StandInItemMeta();
        }
        return meta.clone();
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        if (type == null || type.isAir()) {
            return false;
        }
        this.meta = itemMeta == null ? null : itemMeta.clone();
        return true;
    }

    /**
     * @return true when the meta holds a name, lore or model data
     */
    public boolean hasItemMeta() {
        return meta != null && !(meta instanceof StandInItemMeta m && m.isEmpty());
    }

    /**
     * @return true when type and meta match, whatever the amounts
     */
    public boolean isSimilar(ItemStack stack) {
        if (stack == null) {
            return false;
        }
        if (stack == this) {
            return true;
        }
        return type == stack.type && hasItemMeta() == stack.hasItemMeta()
                && (!hasItemMeta() || Objects.equals(meta, stack.meta));
    }

    @Override
    public ItemStack clone() {
        return new ItemStack(this);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ItemStack stack && amount == stack.amount && isSimilar(stack);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, amount, hasItemMeta() ? meta : null);
    }

    @Override
    public String toString() {
        return "ItemStack{" + type + " x " + amount + (hasItemMeta() ? ", " + meta : "") + "}";
    }
}
