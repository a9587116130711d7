/* Stand-in for the Bukkit API: LivingEntity. */
package org.bukkit.entity;

/**
 * A living entity.
 */
public interface LivingEntity extends Entity {

    /**
     * @return the player who killed this entity, or null
     */
    Player getKiller();
}
