/* Stand-in for the Bukkit API: Recipe. */
package org.bukkit.inventory;

public interface Recipe {

    ItemStack getResult();
}
