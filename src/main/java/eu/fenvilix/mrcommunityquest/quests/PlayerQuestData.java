package eu.fenvilix.mrcommunityquest.quests;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Class to track player-specific quest data
 */
public class PlayerQuestData {

    private final UUID playerId;
    /**
     * addCompletedQuest removes the id from the active set. addActiveQuest and
     * removeCompletedQuest leave the other set unchanged.
     */
    private final Set<String> completedQuests;
    private final Set<String> activeQuests;

    public PlayerQuestData(UUID playerId) {
        this.playerId = playerId;
        this.completedQuests = new HashSet<>();
        this.activeQuests = new HashSet<>();
    }

    /**
     * Get player UUID
     *
     * @return Player UUID
     */
    public UUID getPlayerId() {
        return playerId;
    }

    /**
     * Get completed quests
     *
     * @return Set of completed quest IDs
     */
    public Set<String> getCompletedQuests() {
        // Returns a copy. Changing it does not change this player's data, so use the add and
        // remove methods.
        return new HashSet<>(completedQuests);
    }

    /**
     * Get active quests
     *
     * @return Set of active quest IDs
     */
    public Set<String> getActiveQuests() {
        // Returns a copy, for the same reason as getCompletedQuests.
        return new HashSet<>(activeQuests);
    }

    /**
     * Check if a quest is completed
     *
     * @param questId Quest ID
     * @return true if completed
     */
    public boolean hasCompletedQuest(String questId) {
        return completedQuests.contains(questId);
    }

    /**
     * Check if a quest is active
     *
     * @param questId Quest ID
     * @return true if active
     */
    public boolean hasActiveQuest(String questId) {
        return activeQuests.contains(questId);
    }

    /**
     * Add a completed quest
     *
     * @param questId Quest ID
     */
    public void addCompletedQuest(String questId) {
        completedQuests.add(questId);
        // Completing also drops the quest from the active set. Calling this for a quest that was
        // never started just marks it completed.
        activeQuests.remove(questId);
    }

    /**
     * Add an active quest
     *
     * @param questId Quest ID
     */
    public void addActiveQuest(String questId) {
        activeQuests.add(questId);
    }

    /**
     * Remove an active quest
     *
     * @param questId Quest ID
     */
    public void removeActiveQuest(String questId) {
        activeQuests.remove(questId);
    }

    /**
     * Remove a completed quest
     *
     * @param questId Quest ID
     */
    public void removeCompletedQuest(String questId) {
        // Removing a completed quest does not make it active again.
        completedQuests.remove(questId);
    }
}
