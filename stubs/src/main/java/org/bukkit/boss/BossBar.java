/* Stand-in for the Bukkit API: BossBar. */
package org.bukkit.boss;

import java.util.List;

import org.bukkit.entity.Player;

/**
 * A boss bar shown to a set of players.
 */
public interface BossBar {

    String getTitle();

    void setTitle(String title);

    double getProgress();

    /**
     * @throws IllegalArgumentException when progress is outside 0.0 to 1.0
     */
    void setProgress(double progress);

    BarColor getColor();

    void setColor(BarColor color);

    BarStyle getStyle();

    void setStyle(BarStyle style);

    void addPlayer(Player player);

    void removePlayer(Player player);

    void removeAll();

    List<Player> getPlayers();

    void setVisible(boolean visible);

    boolean isVisible();
}
