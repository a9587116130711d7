/* Stand-in for the Bukkit API: BossBar. */
package org.bukkit.boss;

import org.bukkit.entity.Player;

/**
 * A boss bar shown to a set of players.
 */
public interface BossBar {

    void setTitle(String title);

    /**
     * @throws IllegalArgumentException when progress is outside 0.0 to 1.0
     */
    void setProgress(double progress);

    void addPlayer(Player player);

    void removePlayer(Player player);

    void removeAll();

    void setVisible(boolean visible);
}
