/* Stand-in server part: a scheduled task. */
package standin.server;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

/**
 * A task: runs once or every period ticks, on the main thread or another one.
 */
final class StandInTask implements BukkitTask {

    private final StandInScheduler scheduler;
    final int id;
    final Plugin owner;
    final Runnable runnable;
    /** Ticks between runs, or -1 to run once. */
    final long period;
    /** The tick at which the task runs next. */
    long nextRun;
    volatile boolean cancelled;

    StandInTask(StandInScheduler scheduler, int id, Plugin owner, Runnable runnable, long period, long nextRun) {
        this.scheduler = scheduler;
        this.id = id;
        this.owner = owner;
        this.runnable = runnable;
        this.period = period;
        this.nextRun = nextRun;
    }

    @Override
    public int getTaskId() {
        return id;
    }

    @Override
    public void cancel() {
        scheduler.cancelTask(id);
    }
}
