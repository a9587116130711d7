/* Stand-in for the Bukkit API: ItemMeta (name, lore, custom model data). */
package org.bukkit.inventory.meta;

import java.util.List;

public interface ItemMeta extends Cloneable {

    boolean hasDisplayName();

    /**
     * @return the display name, or null when none is set
     */
    String getDisplayName();

    void setDisplayName(String name);

    boolean hasLore();

    /**
     * @return a copy of the lore, or null when none is set
     */
    List<String> getLore();

    void setLore(List<String> lore);

    void setCustomModelData(Integer data);

    ItemMeta clone();
}
