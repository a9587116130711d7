/*
 * Pays a quest's rewards by running configured command strings from the server console.
 * distributeRewards reads the quest's RewardSystem section and ranks contributors by their
 * progress value from the quest tracker. Each online player gets the Position-Rewards entry whose
 * Position matches their rank, and then every online contributor gets the Participation-Rewards
 * commands. In each command the text [PlayerName] is replaced by the player's name before
 * dispatch.
 */
package eu.fenvilix.mrcommunityquest.rewards;

import eu.fenvilix.mrcommunityquest.MrCommunityQuest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

public class RewardsManager {

    private final MrCommunityQuest plugin;

    public RewardsManager(MrCommunityQuest plugin) {
        this.plugin = plugin;
    }

    public void distributeRewards(String questId) {
        // A quest without a Quest or RewardSystem section pays nothing at all.
        ConfigurationSection questSection = plugin.getQuestsConfig().getConfigurationSection("MrCommunityQuest.Quests." + questId + ".Quest");
        if (questSection == null) {
            return;
        }
        ConfigurationSection rewardSection = questSection.getConfigurationSection("RewardSystem");
        if (rewardSection == null) {
            return;
        }
        
        // Získat progress hráčů a seřadit ho
        Map<UUID, Integer> contributions = plugin.getQuestManager().getQuestTracker().getQuestProgress(questId);
        // The reversed comparator orders amounts from highest to lowest, and players with the same
        // amount share one list, so they share a rank.
        TreeMap<Integer, List<UUID>> sortedContributions = new TreeMap<>((a, b) -> b.compareTo(a));
        for (Map.Entry<UUID, Integer> entry : contributions.entrySet()) {
            sortedContributions.computeIfAbsent(entry.getValue(), k -> new ArrayList<>()).add(entry.getKey());
        }
        
        // Rozdat pozicové odměny
        ConfigurationSection positionRewards = rewardSection.getConfigurationSection("Position-Rewards");
        if (positionRewards != null) {
            int position = 1;
            // Rank counts distinct amounts, not players: amounts 50, 50 and 30 give two players
            // position 1 and the third player position 2.
            for (Map.Entry<Integer, List<UUID>> entry : sortedContributions.entrySet()) {
                List<UUID> players = entry.getValue();
                for (UUID playerId : players) {
                    Player player = Bukkit.getServer().getPlayer(playerId);
                    // Offline players are skipped here and in the participation loop and get
                    // nothing from this method.
                    if (player != null && player.isOnline()) {
                        givePositionReward(player, positionRewards, position, player.getName());
                    }
                }
                // The counter advances per amount group even when every player in that group was
                // offline.
                position++;
            }
        }
        
        // Rozdat odměny za účast
        List<String> participationRewards = rewardSection.getStringList("Participation-Rewards");
        // Every player in the progress map takes part whatever their amount, and a ranked player
        // gets these commands in addition to the position reward.
        for (UUID playerId : contributions.keySet()) {
            Player player = Bukkit.getServer().getPlayer(playerId);
            if (player != null && player.isOnline()) {
                giveParticipationRewards(player, participationRewards, player.getName());
            }
        }
    }

    private void givePositionReward(Player player, ConfigurationSection positionRewards, int position, String playerName) {
        // Only the first entry whose Position equals the rank pays; an entry without Position
        // reads as -1 and never matches.
        for (String rewardKey : positionRewards.getKeys(false)) {
            ConfigurationSection rewardSection = positionRewards.getConfigurationSection(rewardKey);
            if (rewardSection == null) {
                continue;
            }
            int rewardPosition = rewardSection.getInt("Position", -1);
            if (rewardPosition == position) {
                List<String> rewards = rewardSection.getStringList("Rewards");
                executeRewards(player, rewards, playerName);
                break;
            }
        }
    }

    private void giveParticipationRewards(Player player, List<String> rewards, String playerName) {
        executeRewards(player, rewards, playerName);
    }

    private void executeRewards(Player player, List<String> rewards, String playerName) {
        for (String reward : rewards) {
            // Commands run as the console, so "give [PlayerName] diamond 1" becomes "give Sam
            // diamond 1" for a player named Sam.
            String command = reward.replace("[PlayerName]", playerName);
            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command);
        }
    }
}
