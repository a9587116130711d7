/*
 * Listens to the jobs plugin's money-earned and level-up events and feeds each into two quest
 * updates, one keyed by job name and one counting any job. The quest manager is cached at
 * construction.
 */
package eu.fenvilix.mrcommunityquest.listener;

import eu.fenvilix.mrcommunityquest.MrCommunityQuest;
import eu.fenvilix.mrcommunityquest.quests.CommunityQuestManager;
import eu.fenvilix.mrultimatejobs.events.JobLevelUpEvent;
import eu.fenvilix.mrultimatejobs.events.JobMoneyEarnedEvent;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class MrUltimateJobsListener implements Listener {
    
    private final MrCommunityQuest plugin;
    private final CommunityQuestManager questManager;
    
    public MrUltimateJobsListener(MrCommunityQuest plugin) {
        this.plugin = plugin;
        this.questManager = plugin.getQuestManager();
    }
    
    @EventHandler
    public void onJobMoney(JobMoneyEarnedEvent event) {
        // The field is final, so if the manager was absent at construction these handlers stay
        // inert for this listener's whole lifetime.
        if (questManager == null) return;
        
        questManager.updateMrUltimateJobsMoneyQuests(
            event.getPlayer().getUniqueId(),
            event.getJobName(),
            event.getAmount()
        );
        
        questManager.updateMrUltimateJobsMoneyAnyJobQuests(
            event.getPlayer().getUniqueId(),
            event.getAmount()
        );
    }
    
    @EventHandler
    public void onJobLevel(JobLevelUpEvent event) {
        if (questManager == null) return;
        
        // A level-up event counts as exactly one level, whatever level the player reached.
        questManager.updateMrUltimateJobsLevelQuests(
            event.getPlayer().getUniqueId(),
            event.getJobName(),
            1
        );
        
        questManager.updateMrUltimateJobsLevelAnyJobQuests(
            event.getPlayer().getUniqueId(),
            1
        );
    }
}
