/* Stand-in server part: the scheduler, driven by ticks on the main thread; async tasks run on an executor. */
package standin.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

import org.bukkit.plugin.IllegalPluginAccessException;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/**
 * Each {@link #heartbeat()} is one tick: the tasks due run in the order they were created (a
 * repeating task keeps its id and so its place). A delay of 0 or 1 means the next tick. Async
 * tasks are handed to the executor right away.
 */
final class StandInScheduler implements BukkitScheduler {

    private final StandInServer server;
    private final AtomicInteger ids = new AtomicInteger(1);
    private final Map<Integer, StandInTask> pending = new TreeMap<>();
    private long currentTick = 0;
    private final AtomicInteger asyncThreads = new AtomicInteger(1);
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "StandIn Async Task #" + asyncThreads.getAndIncrement());
        thread.setDaemon(true);
        return thread;
    });
    private final Object asyncLock = new Object();
    private int asyncInFlight = 0;

    StandInScheduler(StandInServer server) {
        this.server = server;
    }

    private BukkitTask schedule(Plugin plugin, Runnable task, long delay, long period, boolean sync) {
        if (plugin == null) {
            throw new IllegalArgumentException("Plugin cannot be null");
        }
        if (task == null) {
            throw new IllegalArgumentException("Task cannot be null");
        }
        if (!plugin.isEnabled()) {
            throw new IllegalPluginAccessException("Plugin attempted to register task while disabled");
        }
        if (delay < 0) {
            delay = 0;
        }
        if (period == 0) {
            period = 1;
        } else if (period < -1) {
            period = -1;
        }
        StandInTask t;
        synchronized (pending) {
            t = new StandInTask(this, ids.getAndIncrement(), plugin, task, period, currentTick + delay);
            if (sync) {
                pending.put(t.id, t);
                return t;
            }
        }
        submitAsync(t);
        return t;
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(plugin, task, 0, -1, true);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, delay, period, true);
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        return schedule(plugin, task, 0, -1, false);
    }

    /**
     * Only synchronous tasks are kept in pending, so cancelling by id, or for a plug-in in
     * cancelTasks, reaches only tasks run on ticks. An async task's id is never found, and the
     * task still runs. On a Bukkit server, cancelling also stops an async task that has not
     * started yet.
     */
    @Override
    public void cancelTask(int taskId) {
        synchronized (pending) {
            StandInTask t = pending.remove(taskId);
            if (t != null) {
                t.cancelled = true;
            }
        }
    }

    @Override
    public void cancelTasks(Plugin plugin) {
        synchronized (pending) {
            pending.values().removeIf(t -> {
                if (t.owner == plugin) {
                    t.cancelled = true;
                    return true;
                }
                return false;
            });
        }
    }

    /**
     * Runs one tick on the calling thread.
     */
    void heartbeat() {
        List<StandInTask> due = new ArrayList<>();
        long tick;
        synchronized (pending) {
            tick = ++currentTick;
            for (StandInTask t : pending.values()) {
                if (t.nextRun <= tick) {
                    due.add(t);
                }
            }
        }
        for (StandInTask t : due) {
            if (t.cancelled) {
                continue;
            }
            try {
                t.runnable.run();
            } catch (Throwable ex) {
                server.getLogger().log(Level.WARNING, "Task #" + t.id + " for " + t.owner.getDescription().getFullName()
                        + " generated an exception", ex);
            }
            synchronized (pending) {
                if (t.period > 0 && !t.cancelled) {
                    t.nextRun = tick + t.period;
                } else {
                    pending.remove(t.id);
                }
            }
        }
    }

    private void submitAsync(StandInTask t) {
        synchronized (asyncLock) {
            asyncInFlight++;
        }
        try {
            executor.execute(() -> {
                try {
                    if (!t.cancelled) {
                        t.runnable.run();
                    }
                } catch (Throwable ex) {
                    server.getLogger().log(Level.WARNING, "Plugin " + t.owner.getDescription().getFullName()
                            + " generated an exception while executing task " + t.id, ex);
                } finally {
                    asyncDone();
                }
            });
        } catch (RejectedExecutionException ex) {
            asyncDone();
        }
    }

    private void asyncDone() {
        synchronized (asyncLock) {
            asyncInFlight--;
            asyncLock.notifyAll();
        }
    }

    /**
     * Waits until every async task handed to the executor has finished.
     *
     * @return false when the time ran out first
     */
    boolean awaitAsync(long timeoutMillis) {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        synchronized (asyncLock) {
            while (asyncInFlight > 0) {
                long remaining = deadline - System.currentTimeMillis();
                if (remaining <= 0) {
                    return false;
                }
                try {
                    asyncLock.wait(remaining);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Cancels every task and stops the executor (waiting a few seconds for running tasks).
     */
    void shutdown() {
        synchronized (pending) {
            for (StandInTask t : pending.values()) {
                t.cancelled = true;
            }
            pending.clear();
        }
        executor.shutdown();
        try {
            if (!executor.awaitTermination(5, TimeUnit.SECONDS)) {
                executor.shutdownNow();
            }
        } catch (InterruptedException e) {
            executor.shutdownNow();
            Thread.currentThread().interrupt();
        }
    }
}
