/*
 * Sends text to a player's action bar, either once or repeatedly from a one-tick scheduler task so
 * the text stays up for a set time or is rebuilt every tick. The UUID-keyed map holds at most one
 * repeating task per player, because every public show or clear method first cancels and drops
 * that player's existing task, so a newer call replaces an older one. A task also removes itself
 * from the map when its ticks run out or the player goes offline. Text passes through
 * MrLibColors.colorize with the player before it is sent.
 */
package eu.fenvilix.mrlibcore.actionbar;

import eu.fenvilix.mrlibcore.utils.MrLibColors;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class MrLibActionBar {
    private final JavaPlugin plugin;
    /**
     * Live repeating task per player UUID; an entry leaves the map through clearTask, clearAll or
     * the task's own run when it finishes.
     */
    private final Map<UUID, ActionBarTask> tasks = new HashMap<>();

    public MrLibActionBar(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Zobrazí statickou action bar zprávu.
     */
    public void show(Player player, String message) {
        // Cancels any running timed message first, since that task would otherwise overwrite this
        // text on its next tick.
        clearTask(player);
        player.spigot().sendMessage(
                ChatMessageType.ACTION_BAR,
                TextComponent.fromLegacyText(MrLibColors.colorize(message, player))
        );
    }

    /**
     * Zobrazí action bar pro určitý počet ticků.
     */
    public void showTicks(Player player, String message, long ticks) {
        clearTask(player);

        ActionBarTask task = new ActionBarTask(player, message, ticks, false);
        tasks.put(player.getUniqueId(), task);
        task.start(plugin);
    }

    public void showSeconds(Player player, String message, int seconds) {
        // Converts at 20 ticks per second, e.g. 3 seconds becomes 60 ticks; the long literal keeps
        // the multiplication in long arithmetic.
        showTicks(player, message, seconds * 20L);
    }

    /**
     * Dynamická action bar: zpráva se každý tick znovu vyhodnotí.
     */
    public void showDynamic(Player player, Function<Player, String> messageProvider, long durationTicks) {
        clearTask(player);

        ActionBarTask task = new ActionBarTask(player, messageProvider, durationTicks);
        tasks.put(player.getUniqueId(), task);
        task.start(plugin);
    }

    /**
     * Smaže action bar pro daného hráče.
     */
    public void clear(Player player) {
        clearTask(player);
        // Sends an empty component so the last shown text is replaced with nothing.
        player.spigot().sendMessage(
                ChatMessageType.ACTION_BAR,
                TextComponent.fromLegacyText("")
        );
    }

    public void clearAll() {
        // Only stops the tasks and forgets them; text already on screen is not blanked here.
        tasks.values().forEach(ActionBarTask::cancel);
        tasks.clear();
    }


    private void clearTask(Player player) {
        ActionBarTask task = tasks.remove(player.getUniqueId());
        if (task != null) {
            task.cancel();
        }
    }

    private class ActionBarTask implements Runnable {
        private final Player player;
        private String staticMessage;
        private Function<Player, String> dynamicMessage;
        private long remainingTicks;
        /**
         * -1 means the task was never scheduled, so cancel does nothing before start.
         */
        private int taskId = -1;

        public ActionBarTask(Player player, String message, long ticks, boolean unused) {
            this.player = player;
            this.staticMessage = message;
            this.remainingTicks = ticks;
        }

        public ActionBarTask(Player player, Function<Player, String> messageProvider, long ticks) {
            this.player = player;
            this.dynamicMessage = messageProvider;
            this.remainingTicks = ticks;
        }

        public void start(JavaPlugin plugin) {
            // Runs without delay and then every tick, so run sends the message remainingTicks
            // times and stops on the next call; e.g. 60 ticks gives 60 sends, then a stop on the
            // 61st run.
            taskId = Bukkit.getScheduler().runTaskTimer(plugin, this, 0L, 1L).getTaskId();
        }

        @Override
        public void run() {
            // Stops and unregisters itself when the player leaves or the time is used up; the last
            // message sent is left as it is.
            if (!player.isOnline() || remainingTicks <= 0) {
                cancel();
                tasks.remove(player.getUniqueId());
                return;
            }

            // A provider, when set, takes precedence over the static text and is evaluated again
            // on every tick.
            String message = dynamicMessage != null ? dynamicMessage.apply(player) : staticMessage;
            player.spigot().sendMessage(
                    ChatMessageType.ACTION_BAR,
                    TextComponent.fromLegacyText(MrLibColors.colorize(message, player))
            );

            remainingTicks--;
        }

        public void cancel() {
            if (taskId != -1) {
                Bukkit.getScheduler().cancelTask(taskId);
            }
        }
    }
}
