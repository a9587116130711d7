/* Stand-in for the Bukkit API: ArmorStand. */
package org.bukkit.entity;

public interface ArmorStand extends LivingEntity {

    void setVisible(boolean visible);

    void setMarker(boolean marker);

    void setSmall(boolean small);
}
