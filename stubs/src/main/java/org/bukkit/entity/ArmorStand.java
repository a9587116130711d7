/* Stand-in for the Bukkit API: ArmorStand. */
package org.bukkit.entity;

public interface ArmorStand extends LivingEntity {

    void setVisible(boolean visible);

    boolean isVisible();

    void setMarker(boolean marker);

    boolean isMarker();

    void setSmall(boolean small);

    boolean isSmall();
}
