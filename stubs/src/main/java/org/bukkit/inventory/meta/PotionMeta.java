/* Stand-in for the Bukkit API: PotionMeta (the base potion type only). */
package org.bukkit.inventory.meta;

import org.bukkit.potion.PotionType;

public interface PotionMeta extends ItemMeta {

    /**
     * @return the base potion type, or null when none is set
     */
    PotionType getBasePotionType();

    void setBasePotionType(PotionType type);
}
