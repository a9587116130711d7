/*
 * Per-player settings: an action-bar toggle, on by default, and a set of completed quest IDs that
 * callers can only read as copies.
 */
package eu.fenvilix.mrcommunityquest.data;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class PlayerSettings {
    private final UUID playerId;
    private boolean actionBarEnabled;
    /**
     * A set, so adding the same quest twice keeps one entry.
     */
    private final Set<String> completedQuests;

    public PlayerSettings(UUID playerId) {
        this.playerId = playerId;
        this.actionBarEnabled = true;
        this.completedQuests = new HashSet<>();
    }

    public UUID getPlayerId() {
        return playerId;
    }

    public boolean isActionBarEnabled() {
        return actionBarEnabled;
    }

    /**
     * Returns a copy, so changing it does not affect the stored set; use the add and remove
     * methods instead.
     */
    public Set<String> getCompletedQuests() {
        return new HashSet<>(completedQuests);
    }

    public boolean hasCompletedQuest(String questId) {
        return completedQuests.contains(questId);
    }

    public void setActionBarEnabled(boolean actionBarEnabled) {
        this.actionBarEnabled = actionBarEnabled;
    }

    public void addCompletedQuest(String questId) {
        this.completedQuests.add(questId);
    }

    public void removeCompletedQuest(String questId) {
        this.completedQuests.remove(questId);
    }
}
