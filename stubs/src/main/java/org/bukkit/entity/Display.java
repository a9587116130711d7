/* Stand-in for the Bukkit API: Display. */
package org.bukkit.entity;

public interface Display extends Entity {

    Billboard getBillboard();

    void setBillboard(Billboard billboard);

    enum Billboard {
        FIXED, VERTICAL, HORIZONTAL, CENTER
    }
}
