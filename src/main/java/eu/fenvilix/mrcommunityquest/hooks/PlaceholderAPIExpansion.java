/*
 * Resolves PlaceholderAPI requests under the mrcommunityquests prefix into text about community
 * quests. onPlaceholderRequest splits the identifier on underscores and hands it to one private
 * getter. Each getter first maps a 1-based quest number to a quest id through
 * getActiveQuestIdByPosition. It then reads the target amount from the quests configuration,
 * per-player contributions from the quest manager's tracker, or end times from the quest GUI. A
 * quest is reachable only if it appears both in the GUI's active map and under the
 * MrCommunityQuest.Quests config section.
 */
package eu.fenvilix.mrcommunityquest.hooks;

import eu.fenvilix.mrcommunityquest.MrCommunityQuest;
import eu.fenvilix.mrcommunityquest.quests.CommunityQuestManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

public class PlaceholderAPIExpansion extends PlaceholderExpansion {
    /**
     * Every lookup goes through this reference to configs, the quest manager, the quest GUI, the
     * messages config and the server, so each request reflects state at the moment it is resolved.
     */
    private final MrCommunityQuest plugin;

    public PlaceholderAPIExpansion(MrCommunityQuest plugin) {
        this.plugin = plugin;
    }

    @Override
    public String getIdentifier() {
        // Placeholders take the form %mrcommunityquests_<identifier>%, and only the part after the
        // prefix reaches onPlaceholderRequest.
        return "mrcommunityquests";
    }

    @Override
    public String getAuthor() {
        // Authors are rendered with List.toString, so two authors appear as "[A, B]" with brackets
        // and a comma.
        return plugin.getDescription().getAuthors().toString();
    }

    @Override
    public String getVersion() {
        return plugin.getDescription().getVersion();
    }

    @Override
    public boolean persist() {
        // Returning true keeps the expansion registered when PlaceholderAPI reloads its
        // expansions.
        return true;
    }
    
    @Override
    public String onPlaceholderRequest(Player player, String identifier) {
        // Without the quests config every placeholder, including the two counts, resolves to an
        // empty string rather than null.
        if (plugin.getQuestsConfig() == null) {
            return "";
        }
        
        if (identifier.startsWith("active_quest_")) {
            try {
                // Splitting on underscores gives parts[0]="active" and parts[1]="quest". Trailing
                // empty pieces are dropped, so "active_quest_" yields two parts and returns null.
                String[] parts = identifier.split("_");
                if (parts.length < 3) return null;
                
                // Quest name placeholder 
                if (parts.length == 3 && "quest".equals(parts[1])) {
                    // Three parts means active_quest_<n>, so active_quest_2 names the second
                    // active quest. A non-numeric third part such as active_quest_foo reaches the
                    // NumberFormatException branch and returns "Invalid".
                    int questNumber = Integer.parseInt(parts[2]);
                    return getQuestName(questNumber);
                }
                
                if (parts.length < 4) return null;
                // The type sits at parts[2], so a type name cannot contain underscores. For
                // example, active_quest_completed_1 gives type "completed" and quest 1.
                String type = parts[2];
                
                // Player name at a given position
                if ("position".equals(type) && parts.length >= 5) {
                    // Position placeholders carry two numbers, rank then quest, so
                    // active_quest_position_3_1 asks for the third-ranked contributor of quest 1.
                    // With only four parts, "position" falls through to the switch and returns
                    // null.
                    int position = Integer.parseInt(parts[3]);
                    int questNumber = Integer.parseInt(parts[4]);
                    return getQuestPlayerAtPosition(questNumber, position);
                }
                
                // The quest number is the last part of standard placeholders
                int questNumber = Integer.parseInt(parts[parts.length - 1]);
                
                // Only the last part is read as the quest number, so any pieces between the type
                // and it are ignored. Unknown types return null, which PlaceholderAPI treats as an
                // unrecognised placeholder.
                switch (type) {
                    case "completed":
                        return getQuestCompleted(questNumber);
                    case "required":
                        return getQuestRequired(questNumber);
                    case "percentage":
                        return getQuestPercentage(questNumber);
                    case "myposition":
                        return getQuestMyPosition(player, questNumber);
                    case "myvalue":
                        return getQuestMyValue(player, questNumber);
                    case "timetoend":
                        return getQuestTimeToEnd(questNumber);
                    case "progressbar":
                        return getQuestProgressBar(questNumber);
                    default:
                        return null;
                }
            } catch (NumberFormatException e) {
                // Non-numeric quest or rank numbers report "Invalid" without a stack trace. Any
                // other failure in the lookups is printed and reported the same way.
                return "Invalid";
            } catch (Exception e) {
                e.printStackTrace();
                return "Invalid";
            }
        }
        
        // active_quests and quests
        if ("active_quests".equals(identifier)) {
            // Exact matches only; these are reached only when the identifier does not start with
            // active_quest_.
            return String.valueOf(getActiveQuestsCount());
        }
        
        if ("quests".equals(identifier)) {
            return String.valueOf(getTotalQuestsCount());
        }
        
        return null;
    }

    // Quest name
    private String getQuestName(int questNumber) {
        String questId = getActiveQuestIdByPosition(questNumber);
        if (questId == null) return "None";
        
        ConfigurationSection questSection = plugin.getQuestsConfig()
                .getConfigurationSection("MrCommunityQuest.Quests." + questId + ".Quest");
        if (questSection == null) return "None";
        
        // When QuestName is unset this falls back to "Quest " plus the id, e.g. "Quest daily" for
        // the id daily.
        return questSection.getString("QuestName", "Quest " + questId);
    }

    // Completed
    private String getQuestCompleted(int questNumber) {
        String questId = getActiveQuestIdByPosition(questNumber);
        if (questId == null) return "0";
        
        CommunityQuestManager questManager = plugin.getQuestManager();
        if (questManager == null) return "0";
        
        Map<UUID, Integer> contributions = questManager.getQuestTracker().getQuestProgress(questId);
        if (contributions == null) return "0";
        
        // Community progress is the sum of every player's contribution, so contributions of 10 and
        // 25 give "35".
        int totalProgress = contributions.values().stream().mapToInt(Integer::intValue).sum();
        return String.valueOf(totalProgress);
    }

    // Required
    private String getQuestRequired(int questNumber) {
        String questId = getActiveQuestIdByPosition(questNumber);
        if (questId == null) return "0";
        
        ConfigurationSection questSection = plugin.getQuestsConfig()
                .getConfigurationSection("MrCommunityQuest.Quests." + questId + ".Quest");
        if (questSection == null) return "0";
        
        // Amount defaults to 0 when absent, so an unset target reads "0".
        int targetAmount = questSection.getInt("Amount", 0);
        return String.valueOf(targetAmount);
    }

    // Percentage
    private String getQuestPercentage(int questNumber) {
        String questId = getActiveQuestIdByPosition(questNumber);
        if (questId == null) return "0";
        
        CommunityQuestManager questManager = plugin.getQuestManager();
        if (questManager == null) return "0";
        
        Map<UUID, Integer> contributions = questManager.getQuestTracker().getQuestProgress(questId);
        if (contributions == null) return "0";
        
        ConfigurationSection questSection = plugin.getQuestsConfig()
                .getConfigurationSection("MrCommunityQuest.Quests." + questId + ".Quest");
        if (questSection == null) return "0";
        
        int totalProgress = contributions.values().stream().mapToInt(Integer::intValue).sum();
        int targetAmount = questSection.getInt("Amount", 0);
        
        // A zero or negative target cannot give a meaningful ratio and would divide by zero, so it
        // reports "0".
        if (targetAmount <= 0) return "0";
        
        // The ratio is computed in double, truncated, then capped at 100. For example, 45 of 60
        // gives 75, 2 of 3 gives 66, and 90 of 60 gives 100 rather than 150.
        int percentage = (int) ((totalProgress * 100.0) / targetAmount);
        return String.valueOf(Math.min(100, percentage));
    }

    // My position, "0" if the player has not contributed
    private String getQuestMyPosition(Player player, int questNumber) {
        if (player == null) return "0";
        
        String questId = getActiveQuestIdByPosition(questNumber);
        if (questId == null) return "0";
        
        CommunityQuestManager questManager = plugin.getQuestManager();
        if (questManager == null) return "0";
        
        Map<UUID, Integer> contributions = questManager.getQuestTracker().getQuestProgress(questId);
        if (contributions == null || contributions.isEmpty()) {
            return "0";
        }
        
        List<Map.Entry<UUID, Integer>> sortedContributions = new ArrayList<>(contributions.entrySet());
        // Sorting by contribution in descending order makes rank 1 the top contributor. List.sort
        // is stable, so tied players keep the map's iteration order and still get distinct ranks.
        sortedContributions.sort((a, b) -> b.getValue().compareTo(a.getValue()));
        
        // Ranks are 1-based. A player absent from the map falls through to "0", the same value
        // returned for an empty map.
        int position = 1;
        for (Map.Entry<UUID, Integer> entry : sortedContributions) {
            if (entry.getKey().equals(player.getUniqueId())) {
                return String.valueOf(position);
            }
            position++;
        }
        
        return "0";
    }
    
    // My Value
    private String getQuestMyValue(Player player, int questNumber) {
        if (player == null) return "0";
        
        String questId = getActiveQuestIdByPosition(questNumber);
        if (questId == null) return "0";
        
        CommunityQuestManager questManager = plugin.getQuestManager();
        if (questManager == null) return "0";
        
        Map<UUID, Integer> contributions = questManager.getQuestTracker().getQuestProgress(questId);
        if (contributions == null) return "0";
        
        // A player who has not contributed has no entry and reads "0".
        Integer playerProgress = contributions.get(player.getUniqueId());
        return playerProgress != null ? String.valueOf(playerProgress) : "0";
    }

    // Player name at position
    private String getQuestPlayerAtPosition(int questNumber, int position) {
        String questId = getActiveQuestIdByPosition(questNumber);
        if (questId == null) return "None";
        
        CommunityQuestManager questManager = plugin.getQuestManager();
        if (questManager == null) return "Unknown";
        
        Map<UUID, Integer> contributions = questManager.getQuestTracker().getQuestProgress(questId);
        if (contributions == null || contributions.isEmpty()) {
            return "None";
        }
        
        List<Map.Entry<UUID, Integer>> sortedContributions = new ArrayList<>(contributions.entrySet());
        // Uses the same descending order as getQuestMyPosition, so a player's rank there matches
        // the name returned here for that position.
        sortedContributions.sort((a, b) -> b.getValue().compareTo(a.getValue()));
        
        int currentPosition = 1;
        for (Map.Entry<UUID, Integer> entry : sortedContributions) {
            // Walks to the requested 1-based rank. A rank of zero, a negative rank, or one beyond
            // the contributor count ends in "None".
            if (currentPosition == position) {
                // The name comes from the offline player record, and "Unknown" covers a UUID for
                // which the server holds no name.
                String playerName = plugin.getServer().getOfflinePlayer(entry.getKey()).getName();
                return playerName != null ? playerName : "Unknown";
            }
            currentPosition++;
        }
        
        return "None";
    }
    
    // Time to end
    private String getQuestTimeToEnd(int questNumber) {
        String questId = getActiveQuestIdByPosition(questNumber);
        if (questId == null) return "0";
        
        // Taking the quest end time from QuestGUI
        Map<String, Long> activeQuests = plugin.getQuestGUI().getActiveQuests();
        if (activeQuests == null) return "0";
        
        // The GUI map's value is treated as an epoch-millisecond end time and compared with
        // System.currentTimeMillis(). Missing or non-positive entries give "0".
        Long endTime = activeQuests.get(questId);
        if (endTime == null || endTime <= 0) {
            return "0";
        }
        
        long timeRemainingMillis = endTime - System.currentTimeMillis();
        if (timeRemainingMillis <= 0) {
            return "0";
        }
        
        // Convert from milliseconds to minutes only
        long timeRemainingMinutes = timeRemainingMillis / (60 * 1000);
        // Integer division rounds down to whole minutes, so 150000 ms left shows "2" and anything
        // under a minute shows "0".
        return String.valueOf(Math.max(0, timeRemainingMinutes));
    }
    
    // Progress Bars
    private String getQuestProgressBar(int questNumber) {
        String questId = getActiveQuestIdByPosition(questNumber);
        if (questId == null) return "";
        
        CommunityQuestManager questManager = plugin.getQuestManager();
        if (questManager == null) return "";
        
        Map<UUID, Integer> contributions = questManager.getQuestTracker().getQuestProgress(questId);
        if (contributions == null) return "";
        
        ConfigurationSection questSection = plugin.getQuestsConfig()
                .getConfigurationSection("MrCommunityQuest.Quests." + questId + ".Quest");
        if (questSection == null) return "";
        
        int totalProgress = contributions.values().stream().mapToInt(Integer::intValue).sum();
        int targetAmount = questSection.getInt("Amount", 0);
        
        // An unusable target yields an empty string rather than a bar of empty characters.
        if (targetAmount <= 0) return "";
        
        // Get settings for progress bar
        FileConfiguration messagesConfig = plugin.getMessageManager().getMessagesConfig();
        String filledChar = "█"; // Default character for filled part
        String emptyChar = "░"; // Default character for empty part
        int length = 20; // Default length
        
        // The hard-coded defaults apply only when the messages config is missing. When it is
        // present, the getString and getInt defaults fill any unset keys with the same values.
        if (messagesConfig != null) {
            filledChar = messagesConfig.getString("MrCommunityQuest.Placeholders.ProgressBar.Filled", "█");
            emptyChar = messagesConfig.getString("MrCommunityQuest.Placeholders.ProgressBar.Empty", "░");
            length = messagesConfig.getInt("MrCommunityQuest.Placeholders.ProgressBar.Length", 20);
        }
        
        // Calculate filled portion
        double fraction = (double) totalProgress / targetAmount;
        // Filled cells are the rounded share of length, so 7 of 20 with length 20 gives 7 filled
        // and 13 empty. The clamp keeps over-target progress at a full bar and never goes below
        // zero.
        int filledLength = (int) Math.round(fraction * length);
        filledLength = Math.max(0, Math.min(length, filledLength)); // Ensure within bounds
        
        // Build the progress bar
        StringBuilder progressBar = new StringBuilder();
        
        // Add filled portion
        for (int i = 0; i < filledLength; i++) {
            progressBar.append(filledChar);
        }
        
        // Add empty portion
        for (int i = filledLength; i < length; i++) {
            progressBar.append(emptyChar);
        }
        
        // With a non-negative length the bar always has exactly length cells. A negative
        // configured length clamps the filled count to 0 and produces an empty string.
        return progressBar.toString();
    }
    
    // Count of active quests
    private int getActiveQuestsCount() {
        int activeQuests = 0;
        FileConfiguration questsConfig = plugin.getQuestsConfig();
        if (questsConfig == null) return 0;
        
        ConfigurationSection questsSection = questsConfig.getConfigurationSection("MrCommunityQuest.Quests");
        if (questsSection == null) return 0;
        
        for (String questKey : questsSection.getKeys(false)) {
            // Check if quest is active through QuestGUI
            if (plugin.getQuestGUI().isQuestActive(questKey)) {
                activeQuests++;
            }
        }
        
        return activeQuests;
    }

    //Count of all quests
    private int getTotalQuestsCount() {
        FileConfiguration questsConfig = plugin.getQuestsConfig();
        if (questsConfig == null) return 0;
        
        ConfigurationSection questsSection = questsConfig.getConfigurationSection("MrCommunityQuest.Quests");
        if (questsSection == null) return 0;
        
        // Counts only the direct children of the Quests section, one per quest id.
        return questsSection.getKeys(false).size();
    }

    // Get Quest ID by Position
    private String getActiveQuestIdByPosition(int position) {
        // Get active quests from QuestGUI
        Map<String, Long> activeQuests = plugin.getQuestGUI().getActiveQuests();
        // An empty or missing active map means no quest number resolves, and each caller then
        // returns its own fallback value.
        if (activeQuests == null || activeQuests.isEmpty()) return null;
        
        FileConfiguration questsConfig = plugin.getQuestsConfig();
        if (questsConfig == null) return null;
        
        ConfigurationSection questsSection = questsConfig.getConfigurationSection("MrCommunityQuest.Quests");
        if (questsSection == null) return null;
        
        List<String> activeQuestIds = new ArrayList<>();
        for (String questKey : questsSection.getKeys(false)) {
            // Only quest ids that are both configured and present in the GUI's active map are
            // numbered.
            if (activeQuests.containsKey(questKey)) {
                activeQuestIds.add(questKey);
            }
        }
        
        // Sort the list to ensure consistent ordering
        Collections.sort(activeQuestIds);
        
        // Return the quest ID at the requested position (if exists)
        if (position > 0 && position <= activeQuestIds.size()) {
            // Ids sort as strings, so numbering is alphabetical. Active ids c, a and b make quest
            // 2 resolve to b, and ids 2 and 10 order as 10 then 2. Positions are 1-based, so 0 or
            // a position past the end returns null.
            return activeQuestIds.get(position - 1);
        }
        
        return null;
    }
}
