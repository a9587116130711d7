/* Stand-in server part: item meta (display name, lore, custom model data). */
package standin.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.bukkit.inventory.meta.ItemMeta;

public class StandInItemMeta implements ItemMeta {

    private String displayName;
    private List<String> lore;
    private Integer customModelData;

    @Override
    public boolean hasDisplayName() {
        return displayName != null;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public void setDisplayName(String name) {
        this.displayName = name;
    }

    @Override
    public boolean hasLore() {
        return lore != null && !lore.isEmpty();
    }

    @Override
    public List<String> getLore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    @Override
    public void setLore(List<String> lore) {
        this.lore = lore == null ? null : new ArrayList<>(lore);
    }

    @Override
    public void setCustomModelData(Integer data) {
        this.customModelData = data;
    }

    /**
     * @return true when nothing is set
     */
    public boolean isEmpty() {
        return displayName == null && !hasLore() && customModelData == null;
    }

    @Override
    public StandInItemMeta clone() {
        try {
            // The copy keeps the class, so a potion's meta stays a potion's meta.
            StandInItemMeta copy = (StandInItemMeta) super.clone();
            copy.lore = lore == null ? null : new ArrayList<>(lore);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Subclass fields, such as a potion meta's base type, are not compared here, unlike
        // Bukkit, where potion metas with different types are not equal.
        return obj instanceof StandInItemMeta other && Objects.equals(displayName, other.displayName)
                && Objects.equals(hasLore() ? lore : null, other.hasLore() ? other.lore : null)
                && Objects.equals(customModelData, other.customModelData);
    }

    @Override
    public int hashCode() {
        return Objects.hash(displayName, hasLore() ? lore : null, customModelData);
    }

    @Override
    public String toString() {
        return "ItemMeta{name=" + displayName + ", lore=" + lore + ", customModelData=" + customModelData + "}";
    }
}
