/* Stand-in server part: a boss bar; each player shown it gets "bossbar: <title> (<progress>)" when it appears or changes. */
package standin.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;

/**
 * A boss bar. Players receive "bossbar: title (0.50)" when it is shown to them or its title or
 * progress changes while visible, and "bossbar: hidden title" when it goes away for them.
 */
public class StandInBossBar implements BossBar {

    private String title;
    private BarColor color;
    private BarStyle style;
    private final List<BarFlag> flags = new ArrayList<>();
    private double progress = 1.0;
    private boolean visible = true;
    private final List<Player> players = new CopyOnWriteArrayList<>();

    public StandInBossBar(String title, BarColor color, BarStyle style, BarFlag... flags) {
        this.title = title;
        this.color = color;
        this.style = style;
        this.flags.addAll(List.of(flags));
    }

    private void show(Player player) {
        if (player instanceof StandInPlayer p) {
            p.receive("bossbar", (title == null ? "" : title) + " (" + String.format(Locale.ROOT, "%.2f", progress) + ")");
        }
    }

    private void hide(Player player) {
        if (player instanceof StandInPlayer p) {
            p.receive("bossbar", "hidden " + (title == null ? "" : title));
        }
    }

    private void showAll() {
        if (visible) {
            for (Player player : players) {
                show(player);
            }
        }
    }

    @Override
    public void setTitle(String title) {
        if (!java.util.Objects.equals(this.title, title)) {
            this.title = title;
            showAll();
        }
    }

    @Override
    public void setProgress(double progress) {
        if (progress < 0.0 || progress > 1.0) {
            throw new IllegalArgumentException("Progress must be between 0.0 and 1.0 (" + progress + ")");
        }
        if (this.progress != progress) {
            this.progress = progress;
            showAll();
        }
    }

    @Override
    public void addPlayer(Player player) {
        // A null player is not refused here, whereas CraftBukkit's boss bar rejects it with
        // IllegalArgumentException.
        if (!players.contains(player)) {
            players.add(player);
            if (visible) {
                show(player);
            }
        }
    }

    @Override
    public void removePlayer(Player player) {
        if (players.remove(player) && visible) {
            hide(player);
        }
    }

    @Override
    public void removeAll() {
        for (Player player : players) {
            removePlayer(player);
        }
    }

    @Override
    public void setVisible(boolean visible) {
        if (this.visible != visible) {
            this.visible = visible;
            for (Player player : players) {
                if (visible) {
                    show(player);
                } else {
                    hide(player);
                }
            }
        }
    }
}
