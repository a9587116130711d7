/* Stand-in for the Bukkit API: OfflinePlayer, only the members the project calls. */
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;

/**
 * A player the server knows of, online or not.
 */
public interface OfflinePlayer {

    String getName();

    UUID getUniqueId();

    boolean isOnline();

    /**
     * @return the online player, or null when offline
     */
    Player getPlayer();
}
