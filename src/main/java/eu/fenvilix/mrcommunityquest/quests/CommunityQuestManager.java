/*
 * Turns player actions, donations and calls from other plugins into community quest progress,
 * reading quest definitions from the MrCommunityQuest.Quests section of the quests config on every
 * call. Each update scans the quest keys, matches Provider, Type and Item-Or-Mob or Job, checks
 * the GUI's active flag and passes an amount to the QuestTracker. Donations first resolve a target
 * quest and its Permission, take money, experience, levels or items from the player, then add the
 * amount to that player's PlayerData and save it before pushing progress. Donate, shop, fishing,
 * auction and jobs paths then check completion and run rewards, save, reset, GUI end and
 * broadcast; vanilla paths only add progress.
 */
package eu.fenvilix.mrcommunityquest.quests;

import eu.fenvilix.mrcommunityquest.MrCommunityQuest;
import eu.fenvilix.mrcommunityquest.data.DataManager;
import eu.fenvilix.mrcommunityquest.data.PlayerData;
import eu.fenvilix.mrcommunityquest.rewards.RewardsManager;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;

/**
 * Keeps no quest state of its own: besides the plugin it holds only the four helpers it builds, so
 * every match re-reads the quests config and the GUI's active flags at call time, and a config
 * reload takes effect on the next event without touching this object.
 */
public class CommunityQuestManager implements Listener {
    
    /**
     * Source of the quests config, the quest GUI, the message, economy and progress-message
     * managers; all lookups go through it on each call instead of being stored here.
     */
    private final MrCommunityQuest plugin;
    /**
     * Per-player records: participation, blocks broken and the running totals of Vault, EXP, level
     * and item donations, saved after each donation.
     */
    private final DataManager dataManager;
    /**
     * Shared per-quest progress: updateProgress adds a player's contribution, isQuestCompleted
     * decides completion, and saveQuestProgress and resetQuestProgress persist and clear it when a
     * quest finishes.
     */
    private final QuestTracker questTracker;
    /**
     * Hands out a quest's rewards by quest key; called only from the completion sequences below,
     * before the quest's progress is reset.
     */
    private final RewardsManager rewardsManager;
    /**
     * Created here and handed out through its getter; no method in this class calls it.
     */
    private final PlaceholderQuestManager placeholderQuestManager;
    
    /**
     * Builds each helper from the same plugin instance and then registers this object with the
     * server's plugin manager, so the helpers exist before any event can reach it.
     */
    public CommunityQuestManager(MrCommunityQuest plugin) {
        this.plugin = plugin;
        this.dataManager = new DataManager(plugin);
        this.questTracker = new QuestTracker(plugin);
        this.rewardsManager = new RewardsManager(plugin);
        this.placeholderQuestManager = new PlaceholderQuestManager(plugin);
        
        // Registrovat event listener
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }
    
    /**
     * Vrátí, zda hráč participuje ve questech
     */
    public boolean hasPlayerParticipated(UUID playerId) {
        // Reads the participation flag straight from the stored PlayerData; nothing in this class
        // sets it.
        PlayerData playerData = dataManager.getPlayerData(playerId);
        return playerData.hasParticipated();
    }
    
    /**
     * Vrátí počet rozbitých bloků hráče
     */
    public int getPlayerBlockBreakCount(UUID playerId) {
        // Returns the blocks-broken counter kept in PlayerData; the break-quest update below adds
        // to quest progress, not to this counter.
        PlayerData playerData = dataManager.getPlayerData(playerId);
        return playerData.getBlocksBroken();
    }
    
    /**
     * Vrátí data hráče
     */
    public PlayerData getPlayerData(UUID playerId) {
        // Hands out the same PlayerData object DataManager keeps, so callers that change it must
        // save through DataManager for the change to persist.
        return dataManager.getPlayerData(playerId);
    }
    
    /**
     * Kontroluje, zda je aktivní donate quest s Vault
     */
    public boolean isDonateQuestActive() {
        // A DONATE quest with no Type key counts as a Vault quest here because Type defaults to
        // Vault, so a bare Provider: DONATE entry is found by this check and by the Vault donation
        // path.
        org.bukkit.configuration.file.FileConfiguration questsConfig = plugin.getQuestsConfig();
        if (questsConfig == null) {
            return false;
        }
        
        org.bukkit.configuration.ConfigurationSection questsSection = questsConfig.getConfigurationSection("MrCommunityQuest.Quests");
        if (questsSection == null) {
            return false;
        }
        
        // Keys are walked in the order getKeys returns them and the first DONATE/Vault quest the
        // GUI reports active ends the scan with true; a missing config, missing section or no
        // active match gives false.
        for (String questKey : questsSection.getKeys(false)) {
            org.bukkit.configuration.ConfigurationSection questSection = questsSection.getConfigurationSection(questKey + ".Quest");
            if (questSection != null) {
                String provider = questSection.getString("Provider", "VANILLA");
                String type = questSection.getString("Type", "Vault");
                
                if ("DONATE".equalsIgnoreCase(provider) && "Vault".equalsIgnoreCase(type)) {
                    // Donate quest nalezen, teď kontrolujeme, zda je aktivní
                    if (plugin.getQuestGUI().isQuestActive(questKey)) {
                        return true;
                    }
                }
            }
        }
        
        return false;
    }
    
    /**
     * Kontroluje, zda je aktivní donate quest s EXP
     */
    public boolean isExpDonateQuestActive() {
        // Same scan as the Vault check but Type must read EXP; since the default is Vault, a
        // DONATE quest without a Type never counts as an EXP quest.
        org.bukkit.configuration.file.FileConfiguration questsConfig = plugin.getQuestsConfig();
        if (questsConfig == null) {
            return false;
        }
        
        org.bukkit.configuration.ConfigurationSection questsSection = questsConfig.getConfigurationSection("MrCommunityQuest.Quests");
        if (questsSection == null) {
            return false;
        }
        
        for (String questKey : questsSection.getKeys(false)) {
            org.bukkit.configuration.ConfigurationSection questSection = questsSection.getConfigurationSection(questKey + ".Quest");
            if (questSection != null) {
                String provider = questSection.getString("Provider", "VANILLA");
                String type = questSection.getString("Type", "Vault");
                
                if ("DONATE".equalsIgnoreCase(provider) && "EXP".equalsIgnoreCase(type)) {
                    // Donate quest nalezen, teď kontrolujeme, zda je aktivní
                    if (plugin.getQuestGUI().isQuestActive(questKey)) {
                        return true;
                    }
                }
            }
        }
        
        return false;
    }
    
    /**
     * Kontroluje, zda je aktivní donate quest s leveling
     */
    public boolean isLevelDonateQuestActive() {
        // Type must read LEVELS, matched without regard to case, so levels and Levels also
        // qualify.
        org.bukkit.configuration.file.FileConfiguration questsConfig = plugin.getQuestsConfig();
        if (questsConfig == null) {
            return false;
        }
        
        org.bukkit.configuration.ConfigurationSection questsSection = questsConfig.getConfigurationSection("MrCommunityQuest.Quests");
        if (questsSection == null) {
            return false;
        }
        
        for (String questKey : questsSection.getKeys(false)) {
            org.bukkit.configuration.ConfigurationSection questSection = questsSection.getConfigurationSection(questKey + ".Quest");
            if (questSection != null) {
                String provider = questSection.getString("Provider", "VANILLA");
                String type = questSection.getString("Type", "Vault");
                
                if ("DONATE".equalsIgnoreCase(provider) && "LEVELS".equalsIgnoreCase(type)) {
                    // Donate quest nalezen, teď kontrolujeme, zda je aktivní
                    if (plugin.getQuestGUI().isQuestActive(questKey)) {
                        return true;
                    }
                }
            }
        }
        
        return false;
    }
    
    /**
     * Kontroluje, zda je aktivní NuVotifier quest
     */
    public boolean isNuVotifierQuestActive() {
        // Only Provider is compared; any Type under a NUVOTIFIER quest is accepted, and the first
        // active one makes the result true.
        org.bukkit.configuration.file.FileConfiguration questsConfig = plugin.getQuestsConfig();
        if (questsConfig == null) {
            return false;
        }
        
        org.bukkit.configuration.ConfigurationSection questsSection = questsConfig.getConfigurationSection("MrCommunityQuest.Quests");
        if (questsSection == null) {
            return false;
        }
        
        for (String questKey : questsSection.getKeys(false)) {
            org.bukkit.configuration.ConfigurationSection questSection = questsSection.getConfigurationSection(questKey + ".Quest");
            if (questSection != null) {
                String provider = questSection.getString("Provider", "VANILLA");
                
                if ("NUVOTIFIER".equalsIgnoreCase(provider)) {
                    // NuVotifier quest nalezen, teď kontrolujeme, zda je aktivní
                    if (plugin.getQuestGUI().isQuestActive(questKey)) {
                        return true;
                    }
                }
            }
        }
        
        return false;
    }
    
    /**
     * Zkontroluje a vrátí true pokud existuje aktivní MrUltimateShop quest
     */
    public boolean isMrUltimateShopQuestActive() {
        // Like the NuVotifier check this ignores Type, so an active PURCHASE or SALE quest both
        // make it true.
        org.bukkit.configuration.file.FileConfiguration questsConfig = plugin.getQuestsConfig();
        if (questsConfig == null) {
            return false;
        }
        
        org.bukkit.configuration.ConfigurationSection questsSection = questsConfig.getConfigurationSection("MrCommunityQuest.Quests");
        if (questsSection == null) {
            return false;
        }
        
        for (String questKey : questsSection.getKeys(false)) {
            org.bukkit.configuration.ConfigurationSection questSection = questsSection.getConfigurationSection(questKey + ".Quest");
            if (questSection != null) {
                String provider = questSection.getString("Provider", "VANILLA");
                
                if ("MRULTIMATESHOP".equalsIgnoreCase(provider)) {
                    // MrUltimateShop quest nalezen, teď kontrolujeme, zda je aktivní
                    if (plugin.getQuestGUI().isQuestActive(questKey)) {
                        return true;
                    }
                }
            }
        }
        
        return false;
    }
    
    /**
     * Kontroluje, zda je aktivní donate quest s ITEMY
     */
    public boolean isItemDonateQuestActive() {
        // Unlike the other donate checks, Type defaults to an empty string, so a DONATE quest must
        // name ITEM explicitly to count.
        org.bukkit.configuration.file.FileConfiguration questsConfig = plugin.getQuestsConfig();
        if (questsConfig == null) {
            return false;
        }
        
        org.bukkit.configuration.ConfigurationSection questsSection = questsConfig.getConfigurationSection("MrCommunityQuest.Quests");
        if (questsSection == null) {
            return false;
        }
        
        for (String questKey : questsSection.getKeys(false)) {
            org.bukkit.configuration.ConfigurationSection questSection = questsSection.getConfigurationSection(questKey + ".Quest");
            if (questSection != null) {
                String provider = questSection.getString("Provider", "VANILLA");
                String type = questSection.getString("Type", "");
                
                if ("DONATE".equalsIgnoreCase(provider) && "ITEM".equalsIgnoreCase(type)) {
                    // Donate quest nalezen, teď kontrolujeme, zda je aktivní
                    if (plugin.getQuestGUI().isQuestActive(questKey)) {
                        return true;
                    }
                }
            }
        }
        
        return false;
    }
    
    /**
     * Zpracuje donate s Vault
     */
    public void processDonation(Player player, double amount) {
        // Runs the full donation with no preferred quest and drops the boolean result; the player
        // still receives the failure messages sent inside.
        processDonation(player, amount, null);
    }
    
    /**
     * Zpracuje donate s Vault pro konkrétní quest
     */
    public boolean processDonation(Player player, double amount, String questId) {
        // Steps run in a fixed order: find the quest, check its Permission, withdraw, then record
        // and add progress. Withdrawal comes before any recording, so a refused or failed
        // withdrawal leaves PlayerData and quest progress untouched.
        UUID playerId = player.getUniqueId();
        
        // Pokud není specifikován quest_id, najdeme první aktivní donate quest
        String targetQuestId = findActiveDonateQuest(questId, "Vault");
        
        // Zkontrolujeme, zda existuje aktivní donate quest
        if (targetQuestId == null) {
            // Reached when the config or its quests section is missing too, since
            // findActiveDonateQuest returns null in those cases.
            player.sendMessage(plugin.getMessageManager().getMessage("quests.donate-quest-not-active"));
            return false;
        }
        
        // Zkontrolujeme, zda hráč může participovat ve questu
        if (!canPlayerParticipateInQuest(player, targetQuestId)) {
            // A quest with no Permission key, or an empty one, passes this check for every player.
            player.sendMessage(plugin.getMessageManager().getMessage("quests.no-permission"));
            return false;
        }
        
        // Odebereme peníze z hráče
        if (!takeMoneyFromPlayer(player, amount, targetQuestId)) {
            // Covers both a balance too low for the amount and a withdrawal the economy refuses;
            // when no economy is hooked, takeMoneyFromPlayer has already sent its own message
            // before this one.
            player.sendMessage(plugin.getMessageManager().getMessage("quests.insufficient-funds"));
            return false;
        }
        
        // Přidat donate
        PlayerData playerData = dataManager.getPlayerData(playerId);
        // The full double amount goes into the player's donate total, while quest progress below
        // receives it truncated to int; donating 12.75 adds 12.75 here and 12 to the quest.
        playerData.addDonateAmount(amount);
        dataManager.savePlayerData(playerId);
        
        // Aktualizovat progress pro donate quests
        updateDonateQuestProgress(playerId, amount, "Vault", targetQuestId);
        return true;
    }
    
    /**
     * Zpracuje donate s EXP
     */
    public void processExpDonation(Player player, int amount) {
        // Convenience form with no preferred quest; the boolean outcome is dropped.
        processExpDonation(player, amount, null);
    }
    
    /**
     * Zpracuje donate s EXP pro konkrétní quest
     */
    public boolean processExpDonation(Player player, int amount, String questId) {
        // Follows the same order as the Vault path: quest and permission first, then the balance
        // check, then the deduction, then recording. The balance is the points the player holds
        // now (getTotalExperience is not lowered when levels are spent) and the deduction is
        // giveExp with the negated amount. A player holding 30 experience points can donate at
        // most 30. Progress counts raw experience points, not levels.
        UUID playerId = player.getUniqueId();
        
        // Pokud není specifikován quest_id, najdeme první aktivní donate quest s EXP
        String targetQuestId = findActiveDonateQuest(questId, "EXP");
        
        // Zkontrolujeme, zda existuje aktivní donate quest s EXP
        if (targetQuestId == null) {
            // Same lookup as the Vault path but for quests whose Type is EXP.
            player.sendMessage(plugin.getMessageManager().getMessage("quests.donate-quest-not-active"));
            return false;
        }
        
        // Zkontrolujeme, zda hráč může participovat ve questu
        if (!canPlayerParticipateInQuest(player, targetQuestId)) {
            player.sendMessage(plugin.getMessageManager().getMessage("quests.no-permission"));
            // Permission is checked before any experience is inspected or removed.
            return false;
        }
        
        // Zkontrolujeme, zda má hráč dostatek EXP
        if (getHeldExperience(player) < amount) {
            // Compares against the points computed by getHeldExperience, not against the level
            // number.
            player.sendMessage(plugin.getMessageManager().getMessage("quests.insufficient-funds"));
            return false;
        }
        
        // Odebereme EXP z hráče
        player.giveExp(-amount);
        
        // Přidat EXP donate
        PlayerData playerData = dataManager.getPlayerData(playerId);
        // Reached only after giveExp has removed the points, so the stored total and quest
        // progress match what was taken.
        playerData.addExpDonateAmount(amount);
        dataManager.savePlayerData(playerId);
        
        // Aktualizovat progress pro donate quests s EXP
        updateDonateQuestProgress(playerId, amount, "EXP", targetQuestId);
        return true;
    }
    
    /**
     * Experience points the player holds: those of the whole levels, by Minecraft's level curve,
     * plus the progress into the next level.
     */
    private int getHeldExperience(Player player) {
        // Level 5 gives 25 + 30 = 55 points, level 20 gives 1000 - 810 + 360 = 550, and level 35
        // gives 5512.5 - 5687.5 + 2220 = 2045.
        int level = player.getLevel();
        // The three pieces meet at their boundaries: level 16 gives 352 by the first form, and
        // level 17 gives 394 by the second, so totals grow with each level without jumps back.
        double levelPoints = level <= 16 ? level * level + 6 * level
                : level <= 31 ? 2.5 * level * level - 40.5 * level + 360
                : 4.5 * level * level - 162.5 * level + 2220;
        // getExp is the fraction of the bar filled; with a fraction of 0.5 and getExpToLevel
        // returning 17, round(8.5) adds 9, so a level-5 player holds 55 + 9 = 64 points. The
        // double is truncated before adding.
        return (int) levelPoints + Math.round(player.getExp() * player.getExpToLevel());
    }

    /**
     * Zpracuje donate s leveling
     */
    public void processLevelDonation(Player player, int amount) {
        // Convenience form with no preferred quest; the boolean outcome is dropped.
        processLevelDonation(player, amount, null);
    }
    
    /**
     * Zpracuje donate s leveling pro konkrétní quest
     */
    public boolean processLevelDonation(Player player, int amount, String questId) {
        // Levels are compared and removed as whole numbers through getLevel and setLevel, and the
        // same integer is recorded and added as progress.
        UUID playerId = player.getUniqueId();
        
        // Pokud není specifikován quest_id, najdeme první aktivní donate quest s LEVELS
        String targetQuestId = findActiveDonateQuest(questId, "LEVELS");
        
        // Zkontrolujeme, zda existuje aktivní donate quest s LEVELS
        if (targetQuestId == null) {
            player.sendMessage(plugin.getMessageManager().getMessage("quests.donate-quest-not-active"));
            return false;
        }
        
        // Zkontrolujeme, zda hráč může participovat ve questu
        if (!canPlayerParticipateInQuest(player, targetQuestId)) {
            player.sendMessage(plugin.getMessageManager().getMessage("quests.no-permission"));
            return false;
        }
        
        // Zkontrolujeme, zda má hráč dostatek levelů
        if (player.getLevel() < amount) {
            // A player at level 4 asking to donate 5 stops here with nothing removed; at exactly
            // level 5 the donation goes through and leaves level 0.
            player.sendMessage(plugin.getMessageManager().getMessage("quests.insufficient-funds"));
            return false;
        }
        
        // Odebereme levely z hráče
        player.setLevel(player.getLevel() - amount);
        
        // Přidat levely donate
        PlayerData playerData = dataManager.getPlayerData(playerId);
        // setLevel only changes the level number, so the partly filled bar toward the next level
        // stays; a level-12 player donating 5 ends at level 7 with the same bar fraction and 5
        // recorded.
        playerData.addLevelDonateAmount(amount);
        dataManager.savePlayerData(playerId);
        
        // Aktualizovat progress pro donate quests s LEVELS
        updateDonateQuestProgress(playerId, amount, "LEVELS", targetQuestId);
        return true;
    }
    
    /**
     * Aktualizuje progress pro MrUltimateShop purchase quests
     */
    public void updateMrUltimateShopPurchaseQuests(UUID playerId, String itemMaterial, int quantity, double price) {
        // Routes to the shared shop update with PURCHASE as the Type a quest must carry.
        updateMrUltimateShopQuests(playerId, itemMaterial, quantity, price, "PURCHASE");
    }
    
    /**
     * Aktualizuje progress pro MrUltimateShop sale quests
     */
    public void updateMrUltimateShopSaleQuests(UUID playerId, String itemMaterial, int quantity, double price) {
        // Routes to the shared shop update with SALE as the Type a quest must carry.
        updateMrUltimateShopQuests(playerId, itemMaterial, quantity, price, "SALE");
    }
    
    /**
     * Aktualizuje progress pro MrUltimateShop quests
     */
    private void updateMrUltimateShopQuests(UUID playerId, String itemMaterial, int quantity, double price, String action) {
        // Every active MRULTIMATESHOP quest whose Type equals the action and whose item filter
        // fits gets progress, so one purchase can advance several quests in the same call.
        org.bukkit.configuration.file.FileConfiguration questsConfig = plugin.getQuestsConfig();
        if (questsConfig == null) {
            return;
        }
        
        org.bukkit.configuration.ConfigurationSection questsSection = questsConfig.getConfigurationSection("MrCommunityQuest.Quests");
        if (questsSection == null) {
            return;
        }
        
        for (String questKey : questsSection.getKeys(false)) {
            org.bukkit.configuration.ConfigurationSection questSection = questsSection.getConfigurationSection(questKey + ".Quest");
            if (questSection != null) {
                String provider = questSection.getString("Provider", "VANILLA");
                String type = questSection.getString("Type", "BREAK");
                String itemOrMob = questSection.getString("Item-Or-Mob", "");
                
                // The active check sits in the provider condition, so inactive shop quests are
                // skipped before their Type or item is compared.
                if ("MRULTIMATESHOP".equalsIgnoreCase(provider) && 
                    plugin.getQuestGUI().isQuestActive(questKey)) {
                    
                    // An empty Item-Or-Mob accepts any material; otherwise the material name must
                    // match ignoring case, so diamond matches a quest set to DIAMOND.
                    if (type.equalsIgnoreCase(action) && 
                        (itemOrMob.isEmpty() || itemOrMob.equalsIgnoreCase(itemMaterial))) {
                        
                        // Aktualizovat progress podle typu
                        int progressAmount;
                        // With TrackByPrice the price is truncated to int, so a sale worth 99.9
                        // adds 99 and a sale below 1 adds 0; without it the item quantity is
                        // added.
                        if (questSection.getBoolean("TrackByPrice", false)) {
                            // Sledovat celkovou cenu
                            progressAmount = (int) price;
                        } else {
                            // Sledovat počet itemů
                            progressAmount = quantity;
                        }
                        
                        // Progress is added before the completion check, so the contribution that
                        // reaches the goal is the one that finishes the quest.
                        questTracker.updateProgress(questKey, playerId, progressAmount);
                        
                        // Zkontrolovat, zda je quest dokončen
                        if (questTracker.isQuestCompleted(questKey)) {
                            // Distribuovat odměny
                            rewardsManager.distributeRewards(questKey);
                            
                            // Uložit progress před resetováním
                            questTracker.saveQuestProgress();
                            
                            // Resetovat quest progress
                            questTracker.resetQuestProgress(questKey);
                            
                            // Resetovat thresholdy pro tento quest
                            if (plugin.getProgressMessageManager() != null) {
                                // Clears the progress-message thresholds so a restarted quest
                                // announces its milestones again; skipped when no manager exists.
                                plugin.getProgressMessageManager().resetQuestThresholds(questKey);
                            }
                            
                            // Vypnout quest v GUI
                            if (plugin.getQuestGUI() != null) {
                                // Ends the quest in the GUI, so later events fail the
                                // isQuestActive check and add nothing to this quest.
                                plugin.getQuestGUI().endQuest(questKey);
                            }
                            
                            // Poslat broadcast všem hráčům
                            String questName = questSection.getString("QuestName", "Quest " + questKey);
                            // The message's [quest] marker is replaced with the configured
                            // QuestName, or with Quest plus the key when no name is set.
                            if (plugin.getServer() != null && plugin.getMessageManager() != null) {
                                plugin.getServer().broadcastMessage(plugin.getMessageManager().getMessage("quests.quest-completed-broadcast")
                                        .replace("[quest]", questName));
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Aktualizuje progress pro MrUltimateFishing fish catch quests
     */
    public void updateMrUltimateFishingFishCatchQuests(UUID playerId, String fishId, String rarity) {
        // Passes the rarity as an extra match, so a fishing quest whose Item-Or-Mob names a rarity
        // counts every catch of that rarity, while one naming a fish id counts only that fish.
        updateMrUltimateFishingQuests(playerId, "CATCHED_CUSTOM_FISH", fishId, 1, 0.0, rarity);
    }
    
    /**
     * Aktualizuje progress pro MrUltimateFishing fish gutting quests
     */
    public void updateMrUltimateFishingFishGuttingQuests(UUID playerId, int fishCount, int fishScales) {
        // Two separate updates: the fish count goes to GUTTED_FISHES and the scales count to
        // EARNED_FISH_SCALES_FROM_GUTTING, each under its own Type.
        updateMrUltimateFishingQuests(playerId, "GUTTED_FISHES", "", fishCount, 0.0, null);
        updateMrUltimateFishingQuests(playerId, "EARNED_FISH_SCALES_FROM_GUTTING", "", fishScales, 0.0, null);
    }
    
    /**
     * Aktualizuje progress pro MrUltimateFishing fish selling quests
     */
    public void updateMrUltimateFishingFishSellingQuests(UUID playerId, int fishCount, double moneyEarned) {
        // The fish count feeds SELLED_FISHES, while the money goes in the value slot with quantity
        // 0, so an EARNED_MONEY_FROM_SELL_FISH quest advances by the money only when TrackByValue
        // is set and adds 0 otherwise.
        updateMrUltimateFishingQuests(playerId, "SELLED_FISHES", "", fishCount, 0.0, null);
        updateMrUltimateFishingQuests(playerId, "EARNED_MONEY_FROM_SELL_FISH", "", 0, moneyEarned, null);
    }
    
    /**
     * Aktualizuje progress pro MrUltimateFishing totem activation quests
     */
    public void updateMrUltimateFishingTotemActivationQuests(UUID playerId) {
        // Each activation adds 1 to TOTEM_ACTIVATED quests; the empty item means only quests with
        // no Item-Or-Mob match.
        updateMrUltimateFishingQuests(playerId, "TOTEM_ACTIVATED", "", 1, 0.0, null);
    }
    
    /**
     * Aktualizuje progress pro MrUltimateFishing enchant crafting quests
     */
    public void updateMrUltimateFishingEnchantCraftingQuests(UUID playerId, String enchantName) {
        // The enchant name is the item to match, so a quest naming an enchant counts only crafts
        // of that enchant.
        updateMrUltimateFishingQuests(playerId, "ENCHANT_CRAFTED", enchantName, 1, 0.0, null);
    }
    
    /**
     * Aktualizuje progress pro MrUltimateFishing enchant application quests
     */
    public void updateMrUltimateFishingEnchantApplicationQuests(UUID playerId, String enchantName) {
        // Same matching as crafting, under the APPLY_ENCHANT Type.
        updateMrUltimateFishingQuests(playerId, "APPLY_ENCHANT", enchantName, 1, 0.0, null);
    }
    
    /**
     * Aktualizuje progress pro MrUltimateFishing process upgrade quests
     */
    public void updateMrUltimateFishingProcessUpgradeQuests(UUID playerId, String upgradeType) {
        // The upgrade type takes the item slot, letting a PROCESS_UPGRADE quest limit itself to
        // one upgrade kind.
        updateMrUltimateFishingQuests(playerId, "PROCESS_UPGRADE", upgradeType, 1, 0.0, null);
    }
    
    /**
     * Aktualizuje progress pro MrUltimateFishing fish scales earning quests
     */
    public void updateMrUltimateFishingFishScalesEarningQuests(UUID playerId, int amount) {
        // Adds the scales amount as quantity; TrackByValue would switch to the value slot, which
        // is 0 here.
        updateMrUltimateFishingQuests(playerId, "EARNED_FISH_SCALES", "", amount, 0.0, null);
    }
    
    /**
     * Aktualizuje progress pro MrUltimateFishing fish level earning quests
     */
    public void updateMrUltimateFishingFishLevelEarningQuests(UUID playerId, int levels) {
        // The levels gained are added as quantity, so gaining 3 fish levels adds 3.
        updateMrUltimateFishingQuests(playerId, "EARNED_FISH_LEVELS", "", levels, 0.0, null);
    }
    
    /**
     * Aktualizuje progress pro MrUltimateFishing specific fish catch quests
     */
    public void updateMrUltimateFishingSpecificFishCatchQuests(UUID playerId, String fishId) {
        // Unlike the custom-fish call, no rarity is passed, so only an exact fish id or an empty
        // Item-Or-Mob matches.
        updateMrUltimateFishingQuests(playerId, "CATCH_FISH", fishId, 1, 0.0, null);
    }
    
    /**
     * Aktualizuje progress pro MrUltimateFishing quests
     */
    private void updateMrUltimateFishingQuests(UUID playerId, String type, String itemOrMob, int quantity, double value, String rarity) {
        // Same shape as the shop update but for MRULTIMATEFISHING quests, with TrackByValue
        // choosing between the value and the quantity.
        org.bukkit.configuration.file.FileConfiguration questsConfig = plugin.getQuestsConfig();
        if (questsConfig == null) {
            return;
        }
        
        org.bukkit.configuration.ConfigurationSection questsSection = questsConfig.getConfigurationSection("MrCommunityQuest.Quests");
        if (questsSection == null) {
            return;
        }
        
        for (String questKey : questsSection.getKeys(false)) {
            org.bukkit.configuration.ConfigurationSection questSection = questsSection.getConfigurationSection(questKey + ".Quest");
            if (questSection != null) {
                String provider = questSection.getString("Provider", "VANILLA");
                String questType = questSection.getString("Type", "BREAK");
                String questItemOrMob = questSection.getString("Item-Or-Mob", "");
                
                if ("MRULTIMATEFISHING".equalsIgnoreCase(provider) && 
                    plugin.getQuestGUI().isQuestActive(questKey)) {
                    
                    // A quest matches when its Item-Or-Mob is empty, equals the passed item, or
                    // equals the rarity when one is given; a quest set to LEGENDARY matches a
                    // catch whose rarity is legendary whatever its fish id.
                    if (questType.equalsIgnoreCase(type) && 
                        (questItemOrMob.isEmpty() || questItemOrMob.equalsIgnoreCase(itemOrMob) || 
                         (rarity != null && questItemOrMob.equalsIgnoreCase(rarity)))) {
                        
                        // Aktualizovat progress podle typu
                        int progressAmount;
                        // The value is truncated, so 45.8 money adds 45; calls that pass 0.0 add 0
                        // when TrackByValue is on.
                        if (questSection.getBoolean("TrackByValue", false)) {
                            // Sledovat hodnotu
                            progressAmount = (int) value;
                        } else {
                            // Sledovat počet
                            progressAmount = quantity;
                        }
                        
                        // Updates run in config key order, and a quest completed here is ended
                        // before later keys are examined.
                        questTracker.updateProgress(questKey, playerId, progressAmount);
                        
                        // Zkontrolovat, zda je quest dokončen
                        if (questTracker.isQuestCompleted(questKey)) {
                            // Distribuovat odměny
                            rewardsManager.distributeRewards(questKey);
                            
                            // Uložit progress před resetováním
                            questTracker.saveQuestProgress();
                            
                            // Resetovat quest progress
                            questTracker.resetQuestProgress(questKey);
                            
                            // Resetovat thresholdy pro tento quest
                            if (plugin.getProgressMessageManager() != null) {
                                plugin.getProgressMessageManager().resetQuestThresholds(questKey);
                            }
                            
                            // Vypnout quest v GUI
                            if (plugin.getQuestGUI() != null) {
                                plugin.getQuestGUI().endQuest(questKey);
                            }
                            
                            // Poslat broadcast všem hráčům
                            String questName = questSection.getString("QuestName", "Quest " + questKey);
                            if (plugin.getServer() != null && plugin.getMessageManager() != null) {
                                plugin.getServer().broadcastMessage(plugin.getMessageManager().getMessage("quests.quest-completed-broadcast")
                                        .replace("[quest]", questName));
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Zkontroluje, zda hráč může participovat ve questu
     */
    private boolean canPlayerParticipateInQuest(Player player, String questId) {
        // Looks the quest up by id directly, not by scanning; a missing config or quest section
        // lets every player through.
        org.bukkit.configuration.file.FileConfiguration questsConfig = plugin.getQuestsConfig();
        if (questsConfig == null) {
            return true; // Pokud nejsou konfigurace, povolíme
        }
        
        org.bukkit.configuration.ConfigurationSection questSection = 
            questsConfig.getConfigurationSection("MrCommunityQuest.Quests." + questId + ".Quest");
        if (questSection == null) {
            return true; // Pokud quest neexistuje, povolíme
        }
        
        // Zkontrolujeme permission
        String permission = questSection.getString("Permission", "");
        if (!permission.isEmpty()) {
            // The result is decided by the player's permission alone; a quest with a Permission
            // set is refused to players lacking that node even if everything else fits.
            return player.hasPermission(permission);
        }
        
        return true; // Pokud není definována permission, povolíme
    }
    
    /**
     * Najde aktivní donate quest daného typu
     */
    private String findActiveDonateQuest(String questId, String donateType) {
        // Returns the quest id the donation will count toward, or null when no active DONATE quest
        // of the given Type exists or the config is not loaded.
        org.bukkit.configuration.file.FileConfiguration questsConfig = plugin.getQuestsConfig();
        if (questsConfig == null) {
            return null;
        }
        
        org.bukkit.configuration.ConfigurationSection questsSection = questsConfig.getConfigurationSection("MrCommunityQuest.Quests");
        if (questsSection == null) {
            return null;
        }
        
        // Pokud je specifikován quest_id, zkontrolujeme nejprve ten
        if (questId != null) {
            // The requested quest wins only if it is a DONATE quest of the wanted Type and active;
            // otherwise control falls through to the scan.
            org.bukkit.configuration.ConfigurationSection questSection = questsSection.getConfigurationSection(questId + ".Quest");
            if (questSection != null) {
                String provider = questSection.getString("Provider", "VANILLA");
                String type = questSection.getString("Type", "Vault");
                
                if ("DONATE".equalsIgnoreCase(provider) && donateType.equalsIgnoreCase(type)) {
                    if (plugin.getQuestGUI().isQuestActive(questId)) {
                        return questId;
                    }
                }
            }
        }
        
        // Jinak najdeme první aktivní donate quest daného typu
        for (String key : questsSection.getKeys(false)) {
            // With a requested id that does not qualify, the first active DONATE quest of the same
            // Type is returned instead, so a donation aimed at a finished quest goes to another
            // running one.
            org.bukkit.configuration.ConfigurationSection questSection = questsSection.getConfigurationSection(key + ".Quest");
            if (questSection != null) {
                String provider = questSection.getString("Provider", "VANILLA");
                String type = questSection.getString("Type", "Vault");
                
                if ("DONATE".equalsIgnoreCase(provider) && donateType.equalsIgnoreCase(type)) {
                    if (plugin.getQuestGUI().isQuestActive(key)) {
                        return key;
                    }
                }
            }
        }
        
        // Callers treat null as no active donate quest and send the matching message.
        return null; // Žádný aktivní donate quest nenalezen
    }
    
    /**
     * Odebere peníze z hráče
     */
    private boolean takeMoneyFromPlayer(Player player, double amount, String questId) {
        // Takes money only for DONATE quests whose Type is Vault; for any other quest, or when the
        // config or section is missing, it reports success without touching the balance.
        org.bukkit.configuration.file.FileConfiguration questsConfig = plugin.getQuestsConfig();
        if (questsConfig == null) {
            return true; // Pokud nejsou konfigurace, povolíme
        }
        
        org.bukkit.configuration.ConfigurationSection questSection = 
            questsConfig.getConfigurationSection("MrCommunityQuest.Quests." + questId + ".Quest");
        if (questSection == null) {
            return true; // Pokud quest neexistuje, povolíme
        }
        
        String provider = questSection.getString("Provider", "VANILLA");
        // Defaults to Vault as in the other donate lookups, so a DONATE quest without a Type is
        // charged through the economy.
        String type = questSection.getString("Type", "Vault");
        
        if ("DONATE".equalsIgnoreCase(provider) && "Vault".equalsIgnoreCase(type)) {
            // Kontrolujeme, zda je Vault dostupný
            if (!plugin.getEconomyManager().hasEconomy()) {
                // The player gets this specific message, then the caller adds its own
                // insufficient-funds message after the false result.
                player.sendMessage(plugin.getMessageManager().getMessage("quests.economy-not-available"));
                return false;
            }
            
            // Kontrolujeme, zda hráč má dostatek peněz
            if (!plugin.getEconomyManager().hasMoney(player.getName(), amount)) {
                // Checked before withdrawing so a short balance returns false without any economy
                // change.
                return false;
            }
            
            // Odebereme peníze
            return plugin.getEconomyManager().withdrawMoney(player.getName(), amount);
        }
        
        // Reached for non-Vault quests, which would not come through the Vault path since
        // findActiveDonateQuest already filtered by Type.
        return true; // Pro ostatní typy donate
    }
    
    /**
     * Aktualizuje progress pro donate quests
     */
    private void updateDonateQuestProgress(UUID playerId, double amount, String donateType, String questId) {
        // Kontrola, zda je quest aktivní se provádí v donate metodách
        
        // Aktualizovat pouze specifický quest
        org.bukkit.configuration.file.FileConfiguration questsConfig = plugin.getQuestsConfig();
        // Works on the single quest id chosen by the donation method instead of scanning, and
        // re-checks its Provider and Type before adding anything.
        if (questsConfig == null) {
            return;
        }
        
        org.bukkit.configuration.ConfigurationSection questSection = 
            questsConfig.getConfigurationSection("MrCommunityQuest.Quests." + questId + ".Quest");
        if (questSection == null) {
            return;
        }
        
        String provider = questSection.getString("Provider", "VANILLA");
        String type = questSection.getString("Type", "Vault");
        
        // The amount is truncated to int for the tracker, then the completion sequence runs:
        // rewards are given while progress still holds the totals, progress is saved, the quest's
        // progress and thresholds are reset, the GUI ends it and the server is told.
        if ("DONATE".equalsIgnoreCase(provider) && donateType.equalsIgnoreCase(type)) {
            // Aktualizovat progress pro konkrétní quest
            questTracker.updateProgress(questId, playerId, (int) amount);
            
            // Zkontrolovat, zda je quest dokončen
            if (questTracker.isQuestCompleted(questId)) {
                // Distribuovat odměny
                rewardsManager.distributeRewards(questId);
                
                // Uložit progress před resetováním
                questTracker.saveQuestProgress();
                
                // Resetovat quest progress
                questTracker.resetQuestProgress(questId);
                
                // Resetovat thresholdy pro tento quest
                if (plugin.getProgressMessageManager() != null) {
                    plugin.getProgressMessageManager().resetQuestThresholds(questId);
                }
                
                // Vypnout quest v GUI
                if (plugin.getQuestGUI() != null) {
                    // Once ended here, findActiveDonateQuest no longer returns this quest, so
                    // later donations go to another active quest of the same Type or are refused.
                    plugin.getQuestGUI().endQuest(questId);
                }
                
                // Poslat broadcast všem hráčům
                String questName = questSection.getString("QuestName", "Quest " + questId);
                // The broadcast uses QuestName from the quest section, falling back to Quest plus
                // the id.
                if (plugin.getServer() != null && plugin.getMessageManager() != null) {
                    plugin.getServer().broadcastMessage(plugin.getMessageManager().getMessage("quests.quest-completed-broadcast")
                            .replace("[quest]", questName));
                }
            }
        }
    }
    
    /**
     * Uloží všechna data hráčů
     */
    public void saveAllPlayerData() {
        // Player data is saved first, then quest progress; both stores are written on each call.
        dataManager.saveAllPlayerData();
        questTracker.saveQuestProgress();
    }
    
    /**
     * Vrátí quest tracker
     */
    public QuestTracker getQuestTracker() {
        // Returns the tracker this manager built, so outside code sees the same progress totals
        // used here.
        return questTracker;
    }
    
    /**
     * Vrátí data manager
     */
    public DataManager getDataManager() {
        return dataManager;
    }
    
    /**
     * Vrátí rewards manager
     */
    public RewardsManager getRewardsManager() {
        return rewardsManager;
    }
    
    /**
     * Vrátí placeholder quest manager
     */
    public PlaceholderQuestManager getPlaceholderQuestManager() {
        return placeholderQuestManager;
    }
    
    /**
     * Aktualizuje progress pro break quests
     */
    public void updateBreakQuestProgress(UUID playerId, String blockType) {
        // Kontrola, zda je konfigurace načtena
        org.bukkit.configuration.file.FileConfiguration questsConfig = plugin.getQuestsConfig();
        // Returns quietly when the config is not loaded; no player message is sent from these
        // progress updates.
        if (questsConfig == null) {
            return;
        }
        
        // Kontrola, zda je materiál dostupný v aktuální verzi
        if (!eu.fenvilix.mrcommunityquest.utils.VersionDetector.isBlockAvailable(blockType)) {
            return;
        }
        
        org.bukkit.configuration.ConfigurationSection questsSection = questsConfig.getConfigurationSection("MrCommunityQuest.Quests");
        if (questsSection == null) {
            return;
        }
        
        for (String questKey : questsSection.getKeys(false)) {
            org.bukkit.configuration.ConfigurationSection questSection = questsSection.getConfigurationSection(questKey + ".Quest");
            if (questSection != null) {
                String provider = questSection.getString("Provider", "VANILLA");
                String type = questSection.getString("Type", "BREAK");
                String itemOrMob = questSection.getString("Item-Or-Mob", "");
                
                // Matching needs Provider VANILLA, Type BREAK, an Item-Or-Mob equal to the block
                // name ignoring case, and an active quest; an empty Item-Or-Mob only equals an
                // empty block name, so it does not act as a wildcard here. Each break adds 1 and
                // no completion step runs.
                if ("VANILLA".equalsIgnoreCase(provider) && 
                    "BREAK".equalsIgnoreCase(type) && 
                    itemOrMob.equalsIgnoreCase(blockType) &&
                    plugin.getQuestGUI().isQuestActive(questKey)) {
                    
                    // Aktualizovat progress
                    questTracker.updateProgress(questKey, playerId, 1);
                }
            }
        }
    }
    
    /**
     * Aktualizuje progress pro place quests
     */
    public void updatePlaceQuestProgress(UUID playerId, String blockType) {
        // Kontrola, zda je konfigurace načtena
        org.bukkit.configuration.file.FileConfiguration questsConfig = plugin.getQuestsConfig();
        if (questsConfig == null) {
            return;
        }
        
        // Kontrola, zda je materiál dostupný v aktuální verzi
        if (!eu.fenvilix.mrcommunityquest.utils.VersionDetector.isBlockAvailable(blockType)) {
            return;
        }
        
        org.bukkit.configuration.ConfigurationSection questsSection = questsConfig.getConfigurationSection("MrCommunityQuest.Quests");
        if (questsSection == null) {
            return;
        }
        
        for (String questKey : questsSection.getKeys(false)) {
            org.bukkit.configuration.ConfigurationSection questSection = questsSection.getConfigurationSection(questKey + ".Quest");
            if (questSection != null) {
                String provider = questSection.getString("Provider", "VANILLA");
                String type = questSection.getString("Type", "BREAK");
                String itemOrMob = questSection.getString("Item-Or-Mob", "");
                
                // Each placed block adds 1 to every active PLACE quest naming that block.
                if ("VANILLA".equalsIgnoreCase(provider) && 
                    "PLACE".equalsIgnoreCase(type) && 
                    itemOrMob.equalsIgnoreCase(blockType) &&
                    plugin.getQuestGUI().isQuestActive(questKey)) {
                    
                    // Aktualizovat progress
                    questTracker.updateProgress(questKey, playerId, 1);
                }
            }
        }
    }
    
    /**
     * Aktualizuje progress pro kill entity quests
     */
    public void updateKillEntityQuestProgress(UUID playerId, String entityType) {
        // Kontrola, zda je konfigurace načtena
        org.bukkit.configuration.file.FileConfiguration questsConfig = plugin.getQuestsConfig();
        if (questsConfig == null) {
            return;
        }
        
        // Kontrola, zda je entita dostupná v aktuální verzi
        if (!eu.fenvilix.mrcommunityquest.utils.VersionDetector.isEntityAvailable(entityType)) {
            return;
        }
        
        org.bukkit.configuration.ConfigurationSection questsSection = questsConfig.getConfigurationSection("MrCommunityQuest.Quests");
        if (questsSection == null) {
            return;
        }
        
        for (String questKey : questsSection.getKeys(false)) {
            org.bukkit.configuration.ConfigurationSection questSection = questsSection.getConfigurationSection(questKey + ".Quest");
            if (questSection != null) {
                String provider = questSection.getString("Provider", "VANILLA");
                String type = questSection.getString("Type", "BREAK");
                String itemOrMob = questSection.getString("Item-Or-Mob", "");
                
                // Each kill adds 1 to every active KILL_ENTITY quest naming that entity type.
                if ("VANILLA".equalsIgnoreCase(provider) && 
                    "KILL_ENTITY".equalsIgnoreCase(type) && 
                    itemOrMob.equalsIgnoreCase(entityType) &&
                    plugin.getQuestGUI().isQuestActive(questKey)) {
                    
                    // Aktualizovat progress
                    questTracker.updateProgress(questKey, playerId, 1);
                }
            }
        }
    }
    
    /**
     * Aktualizuje progress pro collect item quests
     */
    public void updateCollectItemQuestProgress(UUID playerId, String itemType, int amount) {
        // Kontrola, zda je konfigurace načtena
        org.bukkit.configuration.file.FileConfiguration questsConfig = plugin.getQuestsConfig();
        if (questsConfig == null) {
            return;
        }
        
        // Unlike the block and entity updates, no version check runs before the scan.
        org.bukkit.configuration.ConfigurationSection questsSection = questsConfig.getConfigurationSection("MrCommunityQuest.Quests");
        if (questsSection == null) {
            return;
        }
        
        for (String questKey : questsSection.getKeys(false)) {
            org.bukkit.configuration.ConfigurationSection questSection = questsSection.getConfigurationSection(questKey + ".Quest");
            if (questSection != null) {
                String provider = questSection.getString("Provider", "VANILLA");
                String type = questSection.getString("Type", "BREAK");
                String itemOrMob = questSection.getString("Item-Or-Mob", "");
                
                // The only vanilla update that adds a passed amount, so collecting a stack of 16
                // adds 16 at once.
                if ("VANILLA".equalsIgnoreCase(provider) && 
                    "COLLECT_ITEM".equalsIgnoreCase(type) && 
                    itemOrMob.equalsIgnoreCase(itemType) &&
                    plugin.getQuestGUI().isQuestActive(questKey)) {
                    
                    // Aktualizovat progress
                    questTracker.updateProgress(questKey, playerId, amount);
                }
            }
        }
    }
    
    /**
     * Aktualizuje progress pro craft item quests
     */
    public void updateCraftItemQuestProgress(UUID playerId, String itemType) {
        // Kontrola, zda je konfigurace načtena
        org.bukkit.configuration.file.FileConfiguration questsConfig = plugin.getQuestsConfig();
        if (questsConfig == null) {
            return;
        }
        
        org.bukkit.configuration.ConfigurationSection questsSection = questsConfig.getConfigurationSection("MrCommunityQuest.Quests");
        if (questsSection == null) {
            return;
        }
        
        for (String questKey : questsSection.getKeys(false)) {
            org.bukkit.configuration.ConfigurationSection questSection = questsSection.getConfigurationSection(questKey + ".Quest");
            if (questSection != null) {
                String provider = questSection.getString("Provider", "VANILLA");
                String type = questSection.getString("Type", "BREAK");
                String itemOrMob = questSection.getString("Item-Or-Mob", "");
                
                // Each craft call adds 1, whatever the number of items the craft produced.
                if ("VANILLA".equalsIgnoreCase(provider) && 
                    "CRAFT_ITEM".equalsIgnoreCase(type) && 
                    itemOrMob.equalsIgnoreCase(itemType) &&
                    plugin.getQuestGUI().isQuestActive(questKey)) {
                    
                    // Aktualizovat progress
                    questTracker.updateProgress(questKey, playerId, 1);
                }
            }
        }
    }
    
    /**
     * Aktualizuje progress pro smelt item quests
     */
    public void updateSmeltItemQuestProgress(UUID playerId, String itemType) {
        // Kontrola, zda je konfigurace načtena
        org.bukkit.configuration.file.FileConfiguration questsConfig = plugin.getQuestsConfig();
        if (questsConfig == null) {
            return;
        }
        
        org.bukkit.configuration.ConfigurationSection questsSection = questsConfig.getConfigurationSection("MrCommunityQuest.Quests");
        if (questsSection == null) {
            return;
        }
        
        for (String questKey : questsSection.getKeys(false)) {
            org.bukkit.configuration.ConfigurationSection questSection = questsSection.getConfigurationSection(questKey + ".Quest");
            if (questSection != null) {
                String provider = questSection.getString("Provider", "VANILLA");
                String type = questSection.getString("Type", "BREAK");
                String itemOrMob = questSection.getString("Item-Or-Mob", "");
                
                // One call adds 1 to every active SMELT_ITEM quest naming the item.
                if ("VANILLA".equalsIgnoreCase(provider) && 
                    "SMELT_ITEM".equalsIgnoreCase(type) && 
                    itemOrMob.equalsIgnoreCase(itemType) &&
                    plugin.getQuestGUI().isQuestActive(questKey)) {
                    
                    // Aktualizovat progress
                    questTracker.updateProgress(questKey, playerId, 1);
                }
            }
        }
    }
    
    /**
     * Aktualizuje progress pro brew item quests
     */
    public void updateBrewItemQuestProgress(UUID playerId, String potionType) {
        // Kontrola, zda je konfigurace načtena
        org.bukkit.configuration.file.FileConfiguration questsConfig = plugin.getQuestsConfig();
        if (questsConfig == null) {
            return;
        }
        
        org.bukkit.configuration.ConfigurationSection questsSection = questsConfig.getConfigurationSection("MrCommunityQuest.Quests");
        if (questsSection == null) {
            return;
        }
        
        for (String questKey : questsSection.getKeys(false)) {
            org.bukkit.configuration.ConfigurationSection questSection = questsSection.getConfigurationSection(questKey + ".Quest");
            if (questSection != null) {
                String provider = questSection.getString("Provider", "VANILLA");
                String type = questSection.getString("Type", "BREAK");
                String itemOrMob = questSection.getString("Item-Or-Mob", "");
                
                // The potion type string is compared against Item-Or-Mob, and each call adds 1.
                if ("VANILLA".equalsIgnoreCase(provider) && 
                    "BREW_ITEM".equalsIgnoreCase(type) && 
                    itemOrMob.equalsIgnoreCase(potionType) &&
                    plugin.getQuestGUI().isQuestActive(questKey)) {
                    
                    // Aktualizovat progress
                    questTracker.updateProgress(questKey, playerId, 1);
                }
            }
        }
    }
    
    /**
     * Aktualizuje progress pro catch quests
     */
    public void updateCatchQuestProgress(UUID playerId, String entityType) {
        // Kontrola, zda je konfigurace načtena
        org.bukkit.configuration.file.FileConfiguration questsConfig = plugin.getQuestsConfig();
        if (questsConfig == null) {
            return;
        }
        
        org.bukkit.configuration.ConfigurationSection questsSection = questsConfig.getConfigurationSection("MrCommunityQuest.Quests");
        if (questsSection == null) {
            return;
        }
        
        // CATCH compares Item-Or-Mob with the caught item's material or entity type. Each call adds 1.
        for (String questKey : questsSection.getKeys(false)) {
            org.bukkit.configuration.ConfigurationSection questSection = questsSection.getConfigurationSection(questKey + ".Quest");
            if (questSection != null) {
                String provider = questSection.getString("Provider", "VANILLA");
                String type = questSection.getString("Type", "BREAK");
                String itemOrMob = questSection.getString("Item-Or-Mob", "");
                
                // Matching is exact ignoring case, the same as the other vanilla updates.
                if ("VANILLA".equalsIgnoreCase(provider) && 
                    "CATCH".equalsIgnoreCase(type) && 
                    itemOrMob.equalsIgnoreCase(entityType) &&
                    plugin.getQuestGUI().isQuestActive(questKey)) {
                    
                    // Aktualizovat progress
                    questTracker.updateProgress(questKey, playerId, 1);
                }
            }
        }
    }
    
    /**
     * Aktualizuje progress pro enchant item quests
     */
    public void updateEnchantItemQuestProgress(UUID playerId, String itemType) {
        // Kontrola, zda je konfigurace načtena
        org.bukkit.configuration.file.FileConfiguration questsConfig = plugin.getQuestsConfig();
        if (questsConfig == null) {
            return;
        }
        
        org.bukkit.configuration.ConfigurationSection questsSection = questsConfig.getConfigurationSection("MrCommunityQuest.Quests");
        if (questsSection == null) {
            return;
        }
        
        for (String questKey : questsSection.getKeys(false)) {
            org.bukkit.configuration.ConfigurationSection questSection = questsSection.getConfigurationSection(questKey + ".Quest");
            if (questSection != null) {
                String provider = questSection.getString("Provider", "VANILLA");
                String type = questSection.getString("Type", "BREAK");
                String itemOrMob = questSection.getString("Item-Or-Mob", "");
                
                // One call adds 1 to every active ENCHANT_ITEM quest naming the item type.
                if ("VANILLA".equalsIgnoreCase(provider) && 
                    "ENCHANT_ITEM".equalsIgnoreCase(type) && 
                    itemOrMob.equalsIgnoreCase(itemType) &&
                    plugin.getQuestGUI().isQuestActive(questKey)) {
                    
                    // Aktualizovat progress
                    questTracker.updateProgress(questKey, playerId, 1);
                }
            }
        }
    }
    
    /**
     * Aktualizuje progress pro kill player quests
     */
    public void updateKillPlayerQuestProgress(UUID playerId) {
        // Kontrola, zda je konfigurace načtena
        org.bukkit.configuration.file.FileConfiguration questsConfig = plugin.getQuestsConfig();
        if (questsConfig == null) {
            return;
        }
        
        org.bukkit.configuration.ConfigurationSection questsSection = questsConfig.getConfigurationSection("MrCommunityQuest.Quests");
        if (questsSection == null) {
            return;
        }
        
        for (String questKey : questsSection.getKeys(false)) {
            org.bukkit.configuration.ConfigurationSection questSection = questsSection.getConfigurationSection(questKey + ".Quest");
            if (questSection != null) {
                String provider = questSection.getString("Provider", "VANILLA");
                String type = questSection.getString("Type", "BREAK");
                
                // No Item-Or-Mob is read, so every active KILL_PLAYER quest counts each kill.
                if ("VANILLA".equalsIgnoreCase(provider) && 
                    "KILL_PLAYER".equalsIgnoreCase(type) &&
                    plugin.getQuestGUI().isQuestActive(questKey)) {
                    
                    // Aktualizovat progress
                    questTracker.updateProgress(questKey, playerId, 1);
                }
            }
        }
    }
    
    /**
     * Aktualizuje progress pro MrAuctionsBid auction creation quests
     */
    public void updateMrAuctionsBidAuctionCreationQuests(UUID playerId, ItemStack item, double minimumPrice) {
        // The minimum price becomes the value that TrackByValue quests count.
        updateMrAuctionsBidQuests(playerId, "CREATE_AUCTION", item, minimumPrice);
    }
    
    /**
     * Aktualizuje progress pro MrAuctionsBid item withdrawal quests
     */
    public void updateMrAuctionsBidItemWithdrawalQuests(UUID playerId, ItemStack item) {
        // Passes 0.0 as the value, so a WITHDRAW_ITEM quest with TrackByValue adds 0 per
        // withdrawal.
        updateMrAuctionsBidQuests(playerId, "WITHDRAW_ITEM", item, 0.0);
    }
    
    /**
     * Aktualizuje progress pro MrAuctionsBid auction earnings quests
     */
    public void updateMrAuctionsBidAuctionEarningsQuests(UUID playerId, double amount) {
        // The earned amount is the value; without TrackByValue each earning event adds 1.
        updateMrAuctionsBidQuests(playerId, "EARN_MONEY", null, amount);
    }
    
    /**
     * Aktualizuje progress pro MrAuctionsBid quests
     */
    private void updateMrAuctionsBidQuests(UUID playerId, String type, ItemStack item, double value) {
        org.bukkit.configuration.file.FileConfiguration questsConfig = plugin.getQuestsConfig();
        if (questsConfig == null) {
            // Unlike the other updates, these early returns write a warning to the plugin log.
            plugin.getLogger().warning("Quests config is null, cannot update MRAUCTIONSBID quests");
            return;
        }
        
        org.bukkit.configuration.ConfigurationSection questsSection = questsConfig.getConfigurationSection("MrCommunityQuest.Quests");
        if (questsSection == null) {
            plugin.getLogger().warning("Quests section is null, cannot update MRAUCTIONSBID quests");
            return;
        }
        
        for (String questKey : questsSection.getKeys(false)) {
            org.bukkit.configuration.ConfigurationSection questSection = questsSection.getConfigurationSection(questKey + ".Quest");
            if (questSection != null) {
                String provider = questSection.getString("Provider", "VANILLA");
                String questType = questSection.getString("Type", "BREAK");
                
                if ("MRAUCTIONSBID".equalsIgnoreCase(provider) && 
                    plugin.getQuestGUI().isQuestActive(questKey)) {
                    
                    // Quests match on Provider, Type and the active flag; no item filter is
                    // applied.
                    if (questType.equalsIgnoreCase(type)) {
                        
                        // Aktualizovat progress podle typu
                        int progressAmount;
                        // With TrackByValue an earning of 250.6 adds 250; without it every
                        // matching event adds 1, regardless of item or price.
                        if (questSection.getBoolean("TrackByValue", false)) {
                            // Sledovat hodnotu (např. cenu aukce)
                            progressAmount = (int) value;
                        } else {
                            // Sledovat počet (např. počet aukcí nebo itemů)
                            progressAmount = 1;
                        }
                        
                        questTracker.updateProgress(questKey, playerId, progressAmount);
                        
                        // Zkontrolovat, zda je quest dokončen
                        if (questTracker.isQuestCompleted(questKey)) {
                            // Distribuovat odměny
                            rewardsManager.distributeRewards(questKey);
                            
                            // Uložit progress před resetováním
                            questTracker.saveQuestProgress();
                            
                            // Resetovat quest progress
                            questTracker.resetQuestProgress(questKey);
                            
                            // Resetovat thresholdy pro tento quest
                            if (plugin.getProgressMessageManager() != null) {
                                plugin.getProgressMessageManager().resetQuestThresholds(questKey);
                            }
                            
                            // Vypnout quest v GUI
                            if (plugin.getQuestGUI() != null) {
                                plugin.getQuestGUI().endQuest(questKey);
                            }
                            
                            // Poslat broadcast všem hráčům
                            String questName = questSection.getString("QuestName", "Quest " + questKey);
                            if (plugin.getServer() != null && plugin.getMessageManager() != null) {
                                plugin.getServer().broadcastMessage(plugin.getMessageManager().getMessage("quests.quest-completed-broadcast")
                                        .replace("[quest]", questName));
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Kontroluje, zda je nějaký MRAUCTIONSBID quest aktivní
     */
    public boolean isMrAuctionsBidQuestActive() {
        // True as soon as any active MRAUCTIONSBID quest is found, whatever its Type.
        org.bukkit.configuration.file.FileConfiguration questsConfig = plugin.getQuestsConfig();
        if (questsConfig == null) {
            return false;
        }
        
        org.bukkit.configuration.ConfigurationSection questsSection = questsConfig.getConfigurationSection("MrCommunityQuest.Quests");
        if (questsSection == null) {
            return false;
        }
        
        for (String questKey : questsSection.getKeys(false)) {
            org.bukkit.configuration.ConfigurationSection questSection = questsSection.getConfigurationSection(questKey + ".Quest");
            if (questSection != null) {
                String provider = questSection.getString("Provider", "VANILLA");
                
                if ("MRAUCTIONSBID".equalsIgnoreCase(provider) && 
                    plugin.getQuestGUI().isQuestActive(questKey)) {
                    return true;
                }
            }
        }
        
        return false;
    }

    /**
     * Aktualizuje progress pro MrUltimateJobs level-in-job quests
     */
    public void updateMrUltimateJobsLevelQuests(UUID playerId, String jobName, int levelsGained) {
        // Carries the job name, so a quest with a Job set counts only levels in that job.
        updateMrUltimateJobsQuests(playerId, "GET_LEVEL_IN_JOB", jobName, levelsGained, 0.0);
    }

    /**
     * Aktualizuje progress pro MrUltimateJobs level-any-job quests
     */
    public void updateMrUltimateJobsLevelAnyJobQuests(UUID playerId, int levelsGained) {
        // Passes an empty job name, so only GET_LEVEL quests without a Job set can match.
        updateMrUltimateJobsQuests(playerId, "GET_LEVEL", "", levelsGained, 0.0);
    }

    /**
     * Aktualizuje progress pro MrUltimateJobs money-in-job quests
     */
    public void updateMrUltimateJobsMoneyQuests(UUID playerId, String jobName, double moneyEarned) {
        // Carries the job name and puts the money in the value slot with 0 levels.
        updateMrUltimateJobsQuests(playerId, "EARN_MONEY_IN_JOB", jobName, 0, moneyEarned);
    }

    /**
     * Aktualizuje progress pro MrUltimateJobs money-any-job quests
     */
    public void updateMrUltimateJobsMoneyAnyJobQuests(UUID playerId, double moneyEarned) {
        // Passes an empty job name; a quest with a Job set never matches this call.
        updateMrUltimateJobsQuests(playerId, "EARN_MONEY", "", 0, moneyEarned);
    }

    /**
     * Interní metoda pro MrUltimateJobs quests
     */
    private void updateMrUltimateJobsQuests(UUID playerId, String type, String jobName, int levels, double money) {
        // Filters by Provider, active flag, Type and Job, then adds either 1 per event or the
        // tracked value, skipping quests whose computed amount is not positive.
        org.bukkit.configuration.file.FileConfiguration questsConfig = plugin.getQuestsConfig();
        if (questsConfig == null) {
            return;
        }

        org.bukkit.configuration.ConfigurationSection questsSection = questsConfig.getConfigurationSection("MrCommunityQuest.Quests");
        if (questsSection == null) {
            return;
        }

        for (String questKey : questsSection.getKeys(false)) {
            org.bukkit.configuration.ConfigurationSection questSection = questsSection.getConfigurationSection(questKey + ".Quest");
            if (questSection == null) {
                continue;
            }

            String provider = questSection.getString("Provider", "VANILLA");
            String questType = questSection.getString("Type", "");
            // An empty Job accepts any job; a set Job must equal the passed job name ignoring
            // case.
            String questJob = questSection.getString("Job", "");

            if (!"MRULTIMATEJOBS".equalsIgnoreCase(provider) ||
                !plugin.getQuestGUI().isQuestActive(questKey) ||
                !questType.equalsIgnoreCase(type)) {
                continue;
            }

            // Ověř job, pokud je uveden v questu
            if (!questJob.isEmpty() && !questJob.equalsIgnoreCase(jobName)) {
                continue;
            }

            boolean trackByValue = questSection.getBoolean("TrackByValue", false);
            int progressAmount = 0;

            // Money types add the floor of the money when TrackByValue is set, so 12.9 adds 12;
            // level types add the levels gained. Without TrackByValue both add 1 per event.
            if (type.equalsIgnoreCase("EARN_MONEY_IN_JOB") || type.equalsIgnoreCase("EARN_MONEY")) {
                progressAmount = trackByValue ? (int) Math.floor(money) : 1;
            } else if (type.equalsIgnoreCase("GET_LEVEL_IN_JOB") || type.equalsIgnoreCase("GET_LEVEL")) {
                progressAmount = trackByValue ? levels : 1;
            }

            // An amount of 0 comes from money below 1 or 0 levels under TrackByValue, and such
            // quests are skipped instead of updated.
            if (progressAmount <= 0) {
                continue;
            }

            questTracker.updateProgress(questKey, playerId, progressAmount);

            // Same completion sequence as the other provider paths: rewards, save, reset,
            // thresholds, GUI end, broadcast.
            if (questTracker.isQuestCompleted(questKey)) {
                rewardsManager.distributeRewards(questKey);
                questTracker.saveQuestProgress();
                questTracker.resetQuestProgress(questKey);

                if (plugin.getProgressMessageManager() != null) {
                    plugin.getProgressMessageManager().resetQuestThresholds(questKey);
                }

                if (plugin.getQuestGUI() != null) {
                    plugin.getQuestGUI().endQuest(questKey);
                }

                String questName = questSection.getString("QuestName", "Quest " + questKey);
                if (plugin.getServer() != null && plugin.getMessageManager() != null) {
                    plugin.getServer().broadcastMessage(plugin.getMessageManager().getMessage("quests.quest-completed-broadcast")
                            .replace("[quest]", questName));
                }
            }
        }
    }

    /**
     * Zpracuje donate s ITEMY
     */
    public void processItemDonation(Player player, boolean allItems, String questId) {
        // Returns nothing; every outcome is reported to the player through a message.
        UUID playerId = player.getUniqueId();
        
        // Najdeme aktivní donate quest s ITEMY
        String targetQuestId = findActiveDonateQuest(questId, "ITEM");
        
        // Zkontrolujeme, zda existuje aktivní donate quest s ITEMY
        if (targetQuestId == null) {
            player.sendMessage(plugin.getMessageManager().getMessage("quests.donate-quest-not-active"));
            return;
        }
        
        // Zkontrolujeme, zda hráč může participovat ve questu
        if (!canPlayerParticipateInQuest(player, targetQuestId)) {
            player.sendMessage(plugin.getMessageManager().getMessage("quests.no-permission"));
            return;
        }
        
        // Získáme konfiguraci questu
        org.bukkit.configuration.file.FileConfiguration questsConfig = plugin.getQuestsConfig();
        // A non-null quest id means findActiveDonateQuest already read a loaded config containing
        // this section.
        org.bukkit.configuration.ConfigurationSection questSection = 
            questsConfig.getConfigurationSection("MrCommunityQuest.Quests." + targetQuestId + ".Quest");
        
        if (questSection == null) {
            return;
        }
        
        // An empty Item-Or-Mob accepts any item; otherwise only stacks of that material are taken.
        String requiredItemType = questSection.getString("Item-Or-Mob", "");
        int totalDonated = 0;
        
        if (allItems) {
            // Donatuje všechny itemy v inventáři
            org.bukkit.inventory.ItemStack[] contents = player.getInventory().getContents();
            // Index i is used as the slot for setItem, so each matched stack is cleared from the
            // same slot it was read from. With DIAMOND required, stacks of 64 and 10 diamonds
            // beside some dirt donate 74 and the dirt stays.
            for (int i = 0; i < contents.length; i++) {
                org.bukkit.inventory.ItemStack item = contents[i];
                if (item != null && !item.getType().isAir()) {
                    // Pokud je specifikován požadovaný typ itemu, kontrolujeme jej
                    if (!requiredItemType.isEmpty() && !item.getType().name().equalsIgnoreCase(requiredItemType)) {
                        continue;
                    }
                    
                    // The whole stack is counted and removed; partial stacks are never split.
                    totalDonated += item.getAmount();
                    player.getInventory().setItem(i, null); // Odstraní item z inventáře
                }
            }
        } else {
            // Donatuje pouze item v ruce
            org.bukkit.inventory.ItemStack itemInHand = player.getInventory().getItemInMainHand();
            // Only the main hand is used in this branch; the off hand is not read.
            if (itemInHand == null || itemInHand.getType().isAir()) {
                player.sendMessage(plugin.getMessageManager().getMessage("quests.no-item-in-hand"));
                return;
            }
            
            // Pokud je specifikován požadovaný typ itemu, kontrolujeme jej
            if (!requiredItemType.isEmpty() && !itemInHand.getType().name().equalsIgnoreCase(requiredItemType)) {
                // A wrong item returns before the stack is touched, naming the required material
                // in the message.
                player.sendMessage(plugin.getMessageManager().getMessage("quests.wrong-item-type")
                    .replace("[required]", requiredItemType));
                return;
            }
            
            // A stack of 32 iron in hand donates 32 and empties the hand.
            totalDonated = itemInHand.getAmount();
            player.getInventory().setItemInMainHand(null); // Odstraní item z ruky
        }
        
        // In the all-items branch this is reached when no stack matched; nothing was removed then,
        // since removal only happens on a match.
        if (totalDonated == 0) {
            player.sendMessage(plugin.getMessageManager().getMessage("quests.no-items-to-donate"));
            return;
        }
        
        // Přidat donate
        PlayerData playerData = dataManager.getPlayerData(playerId);
        // The count is recorded and saved before progress is added; the success message then shows
        // the count and the required material, or items when no material is set.
        playerData.addItemDonateAmount(totalDonated);
        dataManager.savePlayerData(playerId);
        
        // Aktualizovat progress pro donate quests s ITEMY
        updateDonateQuestProgress(playerId, totalDonated, "ITEM", targetQuestId);
        
        // Zobrazit zprávu o úspěšném donate
        player.sendMessage(plugin.getMessageManager().getMessage("quests.donate-item-success")
            .replace("[amount]", String.valueOf(totalDonated))
            .replace("[item]", requiredItemType.isEmpty() ? "items" : requiredItemType));
    }

}
