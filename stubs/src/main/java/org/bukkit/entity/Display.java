/* Stand-in for the Bukkit API: Display. */
package org.bukkit.entity;

public interface Display extends Entity {

    void setBillboard(Billboard billboard);

    enum Billboard {
        FIXED, VERTICAL, HORIZONTAL, CENTER
    }
}
