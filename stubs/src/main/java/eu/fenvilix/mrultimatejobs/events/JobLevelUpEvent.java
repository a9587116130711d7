/* Stand-in for MrUltimateJobs: JobLevelUpEvent. */
package eu.fenvilix.mrultimatejobs.events;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

/**
 * Fired when a player reaches a new level in a job.
 */
public class JobLevelUpEvent extends Event {

    private final Player player;
    private final String jobName;
    private final int newLevel;

    public JobLevelUpEvent(Player player, String jobName, int newLevel) {
        this.player = player;
        this.jobName = jobName;
        this.newLevel = newLevel;
    }

    public Player getPlayer() {
        return player;
    }

    public String getJobName() {
        return jobName;
    }
}
