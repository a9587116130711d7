/* Stand-in for the Bukkit API: BukkitTask. */
package org.bukkit.scheduler;

public interface BukkitTask {

    int getTaskId();

    void cancel();
}
