/* Stand-in for MrUltimateJobs: JobMoneyEarnedEvent. */
package eu.fenvilix.mrultimatejobs.events;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

/**
 * Fired when a player earns money in a job.
 */
public class JobMoneyEarnedEvent extends Event {

    private final Player player;
    private final String jobName;
    private final double amount;

    public JobMoneyEarnedEvent(Player player, String jobName, double amount) {
        this.player = player;
        this.jobName = jobName;
        this.amount = amount;
    }

    public Player getPlayer() {
        return player;
    }

    public String getJobName() {
        return jobName;
    }

    public double getAmount() {
        return amount;
    }
}
