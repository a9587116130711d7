/*
 * Shows one boss bar per player in one of four modes: a fixed full bar, a bar filling from empty
 * over a duration, a bar draining from full with an optional %time% seconds counter in its title,
 * or a bar whose title and progress come from caller-supplied functions each tick. Each show
 * method first removes the player's current bar, builds a new one through createBar, stores it in
 * the UUID-keyed map and, for the three timed modes, starts a one-tick timer in startTask. The
 * timer updates the bar and calls remove when the duration ends or the player is offline. remove
 * cancels the timer, detaches all players from the bar and drops the map entry.
 */
package eu.fenvilix.mrlibcore.bossbar;

import eu.fenvilix.mrlibcore.utils.MrLibColors;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

import org.bukkit.Bukkit;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class MrLibBossBar {
    private final JavaPlugin plugin;
    /**
     * Current bar and its state per player UUID; there is at most one entry per player because
     * every show method calls remove first.
     */
    private final Map<UUID, ActiveBar> activeBars = new HashMap<>();

    public MrLibBossBar(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    // =========================
    // Public API
    // =========================

    public void showPermanent(Player player, String message, BarColor color, BarStyle style) {
        remove(player);

        BossBar bar = createBar(message, player, color, style, 1.0);
        bar.addPlayer(player);
        // Permanent bars get no timer, so taskId stays -1 and the bar lasts until remove or
        // removeAll.
        ActiveBar activeBar = new ActiveBar(bar, BarMode.PERMANENT);
        activeBars.put(player.getUniqueId(), activeBar);
    }

    public void showFilling(Player player, String message, BarColor color, BarStyle style, long durationTicks) {
        remove(player);

        BossBar bar = createBar(message, player, color, style, 0.0);
        bar.addPlayer(player);
        ActiveBar activeBar = new ActiveBar(bar, BarMode.FILLING);
        activeBar.totalTicks = durationTicks;
        activeBar.currentTick = 0;
        activeBars.put(player.getUniqueId(), activeBar);

        startTask(player, activeBar);
    }

    public void showCountdown(Player player, String message, BarColor color, BarStyle style, long durationTicks) {
        remove(player);

        BossBar bar = createBar(message, player, color, style, 1.0);
        bar.addPlayer(player);
        ActiveBar activeBar = new ActiveBar(bar, BarMode.COUNTDOWN);
        activeBar.totalTicks = durationTicks;
        // Counts down from the full duration, so the first timer run shows (durationTicks - 1) /
        // durationTicks.
        activeBar.currentTick = durationTicks;
        // Kept unformatted so the %time% placeholder can be replaced afresh on every tick.
        activeBar.baseMessage = message;
        activeBars.put(player.getUniqueId(), activeBar);

        startTask(player, activeBar);
    }

    public void showDynamic(Player player, Function<Player, String> messageProvider, Function<Player, Double> progressProvider, BarColor color, BarStyle style, long durationTicks) {
        remove(player);

        // The title starts empty; the timer's first run, scheduled with no delay, fills it from
        // the provider.
        BossBar bar = createBar("", player, color, style, 0.0);
        bar.addPlayer(player);
        ActiveBar activeBar = new ActiveBar(bar, BarMode.DYNAMIC);
        activeBar.messageProvider = messageProvider;
        activeBar.progressProvider = progressProvider;
        activeBar.totalTicks = durationTicks;
        activeBar.currentTick = 0;
        activeBars.put(player.getUniqueId(), activeBar);

        startTask(player, activeBar);
    }

    public void remove(Player player) {
        ActiveBar activeBar = activeBars.remove(player.getUniqueId());
        if (activeBar != null) {
            activeBar.cancel();
            // Detaching every viewer makes the bar disappear from their screens.
            activeBar.bar.removeAll();
        }
    }

    public void removeAll() {
        activeBars.values().forEach(activeBar -> {
            activeBar.cancel();
            activeBar.bar.removeAll();
        });
        // The map is cleared after the loop rather than by calling remove inside it, which would
        // modify the map while it is being iterated.
        activeBars.clear();
    }

    // =========================
    // Internal
    // =========================

    private void startTask(Player player, ActiveBar activeBar) {
        // The lambda captures this player and ActiveBar; a later show call removes and cancels
        // this timer, so an old timer never touches a newer bar.
        activeBar.taskId = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            if (!player.isOnline()) {
                remove(player);
                return;
            }

            switch (activeBar.mode) {
                case FILLING -> {
                    activeBar.currentTick++;
                    // Example: totalTicks 40 gives 0.025 after the first run and 1.0 on the 40th,
                    // when the bar is removed; min caps the value at 1.0, which also covers a
                    // total of zero, where the division yields infinity.
                    double fillProgress = Math.min(1.0, (double) activeBar.currentTick / activeBar.totalTicks);
                    activeBar.bar.setProgress(fillProgress);

                    if (activeBar.currentTick >= activeBar.totalTicks) {
                        remove(player);
                    }
                }

                case COUNTDOWN -> {
                    activeBar.currentTick--;
                    // max keeps the value from going below 0.0 if currentTick passes zero.
                    double countProgress = Math.max(0.0, (double) activeBar.currentTick / activeBar.totalTicks);
                    activeBar.bar.setProgress(countProgress);

                    if (activeBar.baseMessage != null && activeBar.baseMessage.contains("%time%")) {
                        // Whole seconds left, truncated: 99 ticks show 4, and the last 19 ticks
                        // show 0.
                        int seconds = (int) (activeBar.currentTick / 20);
                        String updated = activeBar.baseMessage.replace("%time%", String.valueOf(seconds));
                        activeBar.bar.setTitle(MrLibColors.colorize(updated, player));
                    }

                    // Removes the bar once the count reaches zero, e.g. after exactly 100 runs for
                    // a 100-tick countdown.
                    if (activeBar.currentTick <= 0) {
                        remove(player);
                    }
                }

                case DYNAMIC -> {
                    activeBar.currentTick++;

                    if (activeBar.messageProvider != null) {
                        String msg = activeBar.messageProvider.apply(player);
                        activeBar.bar.setTitle(MrLibColors.colorize(msg, player));
                    }

                    if (activeBar.progressProvider != null) {
                        // The provider's value is clamped to 0.0–1.0, the range
                        // BossBar.setProgress accepts, so e.g. 1.3 is shown as a full bar.
                        double progress = Math.max(0.0, Math.min(1.0, activeBar.progressProvider.apply(player)));
                        activeBar.bar.setProgress(progress);
                    }

                    // Only the duration decides when a dynamic bar ends; the providers cannot end
                    // it.
                    if (activeBar.currentTick >= activeBar.totalTicks) {
                        remove(player);
                    }
                }
            }
        }, 0L, 1L).getTaskId();
    }

    private BossBar createBar(String message, Player player, BarColor color, BarStyle style, double progress) {
        // Colorizes the title for this player; the empty flag array adds no extra effects such as
        // a darkened sky.
        BossBar bar = Bukkit.createBossBar(MrLibColors.colorize(message, player), color, style, new BarFlag[0]);
        bar.setProgress(progress);
        bar.setVisible(true);
        return bar;
    }

    // =========================
    // Internal Classes
    // =========================

    private static class ActiveBar {
        BossBar bar;
        BarMode mode;
        /**
         * -1 marks a bar with no scheduled timer, which cancel skips.
         */
        int taskId = -1;
        long totalTicks;
        long currentTick;
        String baseMessage;
        Function<Player, String> messageProvider;
        Function<Player, Double> progressProvider;

        ActiveBar(BossBar bar, BarMode mode) {
            this.bar = bar;
            this.mode = mode;
        }

        void cancel() {
            if (taskId != -1) {
                Bukkit.getScheduler().cancelTask(taskId);
            }
        }
    }

    private enum BarMode {
        PERMANENT, FILLING, COUNTDOWN, DYNAMIC
    }
}
