/*
 * Builds and opens a chest-style menu listing the community quests that are running, and keeps an
 * in-memory map of quest keys to end times that mirrors the progress manager's persistent store.
 * openQuestMenu gathers the active quests and config off the main thread. It then returns to the
 * main thread to create the inventory, lay out decorations from the GUI config, and place one item
 * per quest, either in sequence or in shuffled numbered slot groups. Each quest item's lore is
 * filled with shared progress, the viewer's rank and amount, the time left and a top-ten
 * leaderboard. startQuest and endQuest keep the map, the progress manager and the tracker in step.
 */
package eu.fenvilix.mrcommunityquest.gui;

import eu.fenvilix.mrcommunityquest.MrCommunityQuest;
import eu.fenvilix.mrlibcore.utils.MrLibColors;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Quest GUI handler for MrCommunityQuest
 */
public class QuestGUI {

    private final MrCommunityQuest plugin;
    /**
     * Maps each quest key to its end time in epoch milliseconds; getActiveQuests treats entries at
     * or before the current time as expired and prunes them.
     */
    private final Map<String, Long> activeQuests;
    /**
     * Shared by every NEW-layout shuffle, so each menu open draws a different order.
     */
    private final Random random;
    /**
     * Maps UUIDs to the last known name for the life of this object. The entry is refreshed
     * whenever the player is online; offline players get the stored name, or a fallback that is
     * then kept.
     */
    private final Map<UUID, String> playerNameCache = new HashMap<>();

    public QuestGUI(MrCommunityQuest plugin) {
        this.plugin = plugin;
        // Concurrent, because openQuestMenu reads and prunes it off the main thread while quests
        // start and end on the main thread.
        this.activeQuests = new ConcurrentHashMap<>();
        this.random = new Random();

        // Seeds the map at construction so quests that were running before a restart appear
        // without waiting for startQuest.
        loadActiveQuestsFromPersistentData();
    }

    /**
     * Loads active quests from persistent data
     */
    private void loadActiveQuestsFromPersistentData() {
        FileConfiguration questsConfig = plugin.getQuestsConfig();
        if (questsConfig == null) return;

        ConfigurationSection questsSection = questsConfig.getConfigurationSection("MrCommunityQuest.Quests");
        if (questsSection == null) return;

        for (String questKey : questsSection.getKeys(false)) {
            // Only keys the progress manager reports as active are copied, together with its
            // stored end time.
            if (plugin.getQuestProgressManager().isQuestActive(questKey)) {
                long endTime = plugin.getQuestProgressManager().getQuestEndTime(questKey);
                activeQuests.put(questKey, endTime);
            }
        }
    }

    /**
     * Opens the quest selection menu for the player
     */
    public void openQuestMenu(Player player) {
        // Preparation runs asynchronously, while player messages and all inventory work are handed
        // back through runTask to the main thread.
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            try {
                Map<String, Long> allActiveQuests = getActiveQuests();
                ConfigurationSection questsSection = plugin.getQuestsConfig().getConfigurationSection("MrCommunityQuest.Quests");

                // A missing quests section and an empty active set both produce the same
                // no-active-quests message.
                if (questsSection == null || allActiveQuests.isEmpty()) {
                    Bukkit.getScheduler().runTask(plugin, () -> {
                        player.sendMessage(plugin.getMessageManager().getMessage("quests.no-active-quests"));
                    });
                    return;
                }

                Map<String, ConfigurationSection> activeQuestSections = new HashMap<>();
                for (String questKey : allActiveQuests.keySet()) {
                    // Active keys without a Quest subsection in the quests config are dropped
                    // here, so the menu can still end up with nothing to show.
                    ConfigurationSection questSection = questsSection.getConfigurationSection(questKey + ".Quest");
                    if (questSection != null) {
                        activeQuestSections.put(questKey, questSection);
                    }
                }

                if (activeQuestSections.isEmpty()) {
                    Bukkit.getScheduler().runTask(plugin, () -> {
                        player.sendMessage(plugin.getMessageManager().getMessage("quests.no-active-quests"));
                    });
                    return;
                }

                // The layout is read from the GUI config, not the quests config, under the same
                // path name.
                ConfigurationSection guiSection = plugin.getGUIConfig().getConfigurationSection("MrCommunityQuest.Quests");
                if (guiSection == null) {
                    Bukkit.getScheduler().runTask(plugin, () -> {
                        player.sendMessage(plugin.getMessageManager().getMessage("quests.gui-config-not-found"));
                    });
                    return;
                }

                String title = guiSection.getString("title", "&6Quests");
                title = MrLibColors.colorize(title);

                // Placeholders are resolved only when PlaceholderAPI is enabled; otherwise any
                // tokens stay as literal text.
                if (Bukkit.getPluginManager().isPluginEnabled("PlaceholderAPI")) {
                    title = PlaceholderAPI.setPlaceholders(player, title);
                }

                // The title is capped at 32 visible characters, and color codes do not count
                // toward that limit.
                title = truncateTitleWithColorCodes(title, 32);

                // createInventory accepts only multiples of 9 up to 54, so any other configured
                // value ends in the catch block below.
                int size = guiSection.getInt("size", 54);

                final String finalTitle = title;

                Bukkit.getScheduler().runTask(plugin, () -> {
                    try {
                        // The holder is created first and linked afterwards, because
                        // createInventory needs the holder and the holder needs the inventory;
                        // QuestGUIHolder.isQuestGUI later recognises the menu by this holder.
                        QuestGUIHolder holder = new QuestGUIHolder(plugin);
                        Inventory gui = Bukkit.createInventory(holder, size, finalTitle);
                        holder.setInventory(gui);

                        // Decorations are placed before quest items, so a quest item placed in a
                        // decorated slot replaces the decoration.
                        addDecorations(gui, guiSection);
                        addQuestItems(gui, guiSection, activeQuestSections, player.getUniqueId());

                        player.openInventory(gui);
                    } catch (Exception e) {
                        // A failure while building on the main thread is logged and reuses the
                        // config-not-found message.
                        plugin.getLogger().warning("Error opening quest menu: " + e.getMessage());
                        player.sendMessage(plugin.getMessageManager().getMessage("quests.gui-config-not-found"));
                    }
                });
            } catch (Exception e) {
                plugin.getLogger().warning("Error preparing quest menu: " + e.getMessage());
                Bukkit.getScheduler().runTask(plugin, () -> {
                    player.sendMessage(plugin.getMessageManager().getMessage("quests.gui-config-not-found"));
                });
            }
        });
    }

    /**
     * Adds decorative items to the GUI
     */
    private void addDecorations(Inventory gui, ConfigurationSection guiSection) {
        // Each child of decorations describes one item and its slot list; when keys share a slot,
        // the later key overwrites the earlier one.
        ConfigurationSection decorationsSection = guiSection.getConfigurationSection("decorations");
        if (decorationsSection == null) return;

        for (String decorationKey : decorationsSection.getKeys(false)) {
            ConfigurationSection decoration = decorationsSection.getConfigurationSection(decorationKey);
            if (decoration == null) continue;

            String materialName = decoration.getString("material", "BLACK_STAINED_GLASS_PANE");
            // With false, matchMaterial looks up modern names only; unknown names fall back to a
            // black glass pane.
            Material material = Material.matchMaterial(materialName, false);
            if (material == null) material = Material.BLACK_STAINED_GLASS_PANE;

            ItemStack item = new ItemStack(material, 1);
            ItemMeta meta = item.getItemMeta();

            if (meta != null) {
                // The default single space gives the item a blank-looking name instead of the
                // material's default name.
                String displayName = decoration.getString("display-name", " ");
                meta.setDisplayName(MrLibColors.colorize(displayName));

                // Handle custom model data
                if (decoration.contains("custom-model-data")) {
                    // Check if it's in new format (section with enabled/value)
                    if (decoration.isConfigurationSection("custom-model-data")) {
                        // The section form needs enabled set to true and a positive value; for
                        // example, enabled true with value 1001 sets 1001, while value 0 sets
                        // nothing.
                        ConfigurationSection customModelDataSection = decoration.getConfigurationSection("custom-model-data");
                        if (customModelDataSection != null && customModelDataSection.getBoolean("enabled", false)) {
                            int customModelData = customModelDataSection.getInt("value", 0);
                            if (customModelData > 0) {
                                meta.setCustomModelData(customModelData);
                            }
                        }
                    } else {
                        // Old format (direct integer value)
                        int customModelData = decoration.getInt("custom-model-data", -1);
                        // The plain integer form applies only when positive; the default of -1
                        // stands for an absent value.
                        if (customModelData > 0) {
                            meta.setCustomModelData(customModelData);
                        }
                    }
                }

                item.setItemMeta(meta);
            }

            // Slots outside 0 to size-1 are ignored, and each remaining slot gets its own clone.
            List<Integer> slots = parseSlots(decoration.getString("slots", ""));
            for (int slot : slots) {
                if (slot >= 0 && slot < gui.getSize()) {
                    gui.setItem(slot, item.clone());
                }
            }
        }
    }

    /**
     * Adds quest items to the GUI based on the configured current method
     */
    private void addQuestItems(Inventory gui, ConfigurationSection guiSection, Map<String, ConfigurationSection> activeQuests, UUID playerId) {
        ConfigurationSection itemsSection = guiSection.getConfigurationSection("items");
        if (itemsSection == null) return;

        ConfigurationSection questItemsSection = itemsSection.getConfigurationSection("Quests");
        if (questItemsSection == null) return;

        // Any value other than NEW (compared case-insensitively), including a missing key, selects
        // the sequential layout.
        String currentMethod = questItemsSection.getString("current-method", "OLD");
        // A fresh map is created for each build and shared by all quest items, so each UUID's name
        // is resolved once per menu; getCachedPlayerName also fills the instance-wide cache.
        Map<UUID, String> playerNameCache = new HashMap<>();

        if ("NEW".equalsIgnoreCase(currentMethod)) {
            addQuestItemsNewMethod(gui, questItemsSection, activeQuests, playerId, playerNameCache);
        } else {
            addQuestItemsOldMethod(gui, questItemsSection, activeQuests, playerId, playerNameCache);
        }
    }

    /**
     * Adds quest items using the OLD (sequential) method
     */
    private void addQuestItemsOldMethod(Inventory gui, ConfigurationSection questItemsSection, Map<String, ConfigurationSection> activeQuests, UUID playerId, Map<UUID, String> playerNameCache) {
        // Quests take slots from this list in turn, following the map's iteration order.
        List<Integer> availableSlots = parseSlots(questItemsSection.getString("slots", ""));
        int slotIndex = 0;

        for (Map.Entry<String, ConfigurationSection> entry : activeQuests.entrySet()) {
            String questKey = entry.getKey();
            ConfigurationSection questSection = entry.getValue();

            // Quests beyond the number of listed slots are not shown.
            if (slotIndex >= availableSlots.size()) break;

            ItemStack questItem = createQuestItem(questKey, questSection, playerId, playerNameCache);
            // A quest without a QuestMenu section does not use up a slot, but one whose slot is
            // out of range does, because slotIndex still advances.
            if (questItem == null) continue;

            int slot = availableSlots.get(slotIndex);
            if (slot >= 0 && slot < gui.getSize()) {
                gui.setItem(slot, questItem);
            }

            slotIndex++;
        }
    }

    /**
     * Adds quest items using the NEW method: quests are shuffled and placed into numbered slot groups
     */
    private void addQuestItemsNewMethod(Inventory gui, ConfigurationSection questItemsSection, Map<String, ConfigurationSection> activeQuests, UUID playerId, Map<UUID, String> playerNameCache) {
        // Without a new-slots section, the sequential layout is used instead.
        ConfigurationSection newSlotsSection = questItemsSection.getConfigurationSection("new-slots");
        if (newSlotsSection == null) {
            addQuestItemsOldMethod(gui, questItemsSection, activeQuests, playerId, playerNameCache);
            return;
        }

        List<Map.Entry<String, ConfigurationSection>> questsList = new ArrayList<>(activeQuests.entrySet());
        // Shuffling means the quest that lands in group 1, 2 and so on changes on every open.
        Collections.shuffle(questsList, random);

        int questIndex = 1;
        for (Map.Entry<String, ConfigurationSection> entry : questsList) {
            String questKey = entry.getKey();
            ConfigurationSection questSection = entry.getValue();

            ItemStack questItem = createQuestItem(questKey, questSection, playerId, playerNameCache);
            if (questItem == null) continue;

            // Group keys are 1, 2, 3 and so on, and the n-th shown quest fills every slot of group
            // n. For example, with groups 1 and 2 defined and three quests, the third is not
            // placed. questIndex advances only for quests that produce an item.
            List<Integer> questSlots = newSlotsSection.getIntegerList(String.valueOf(questIndex));
            if (!questSlots.isEmpty()) {
                for (int slot : questSlots) {
                    if (slot >= 0 && slot < gui.getSize()) {
                        gui.setItem(slot, questItem.clone());
                    }
                }
            }

            questIndex++;
        }
    }

    /**
     * Creates a quest item with placeholders replaced
     */
    private ItemStack createQuestItem(String questKey, ConfigurationSection questSection, UUID playerId, Map<UUID, String> playerNameCache) {
        // Returns null when the quest has no QuestMenu section, and both layout methods skip such
        // quests.
        ConfigurationSection questMenuSection = questSection.getConfigurationSection("QuestMenu");
        if (questMenuSection == null) return null;

        String materialName = questMenuSection.getString("Material", "BOOK");
        Material material = Material.matchMaterial(materialName, false);
        if (material == null) material = Material.BOOK;

        ItemStack questItem = new ItemStack(material, 1);
        ItemMeta meta = questItem.getItemMeta();

        // Without meta, the bare material is returned with no name or lore.
        if (meta == null) return questItem;

        String displayName = questMenuSection.getString("Name", "&eQuest " + questKey);
        meta.setDisplayName(MrLibColors.colorize(displayName));

        // Handle custom model data
        if (questMenuSection.contains("custom-model-data")) {
            // Check if it's in new format (section with enabled/value)
            if (questMenuSection.isConfigurationSection("custom-model-data")) {
                ConfigurationSection customModelDataSection = questMenuSection.getConfigurationSection("custom-model-data");
                if (customModelDataSection != null && customModelDataSection.getBoolean("enabled", false)) {
                    int customModelData = customModelDataSection.getInt("value", 0);
                    if (customModelData > 0) {
                        meta.setCustomModelData(customModelData);
                    }
                }
            } else {
                // Old format (direct integer value)
                int customModelData = questMenuSection.getInt("custom-model-data", -1);
                if (customModelData > 0) {
                    meta.setCustomModelData(customModelData);
                }
            }
        }

        // The viewer's own count, used for My-Amount only when the viewer is missing from the
        // progress map.
        int playerProgress = plugin.getQuestManager().getQuestTracker().getPlayerProgress(questKey, playerId);
        // The sum over all contributors, shown as the shared [progress].
        int totalProgress = plugin.getQuestManager().getQuestTracker().getQuestProgress(questKey).values().stream()
                .mapToInt(Integer::intValue).sum();
        int requiredAmount = questSection.getInt("Amount", 0);

        long timeRemaining = 0;
        if (activeQuests.containsKey(questKey)) {
            Long endTime = activeQuests.get(questKey);
            if (endTime != null) {
                // Gives whole seconds left, never negative; for example, an end time 90,500 ms
                // ahead gives 90.
                timeRemaining = Math.max(0, (endTime - System.currentTimeMillis()) / 1000);
            }
        }

// Get progress map and sort players by contribution (highest first)
        Map<UUID, Integer> progressMap = plugin.getQuestManager().getQuestTracker().getQuestProgress(questKey);
        List<Map.Entry<UUID, Integer>> sortedProgress = new ArrayList<>(progressMap.entrySet());
        // Sorted in descending order of amount; Collections.sort is stable, so ties keep the
        // progress map's order.
        Collections.sort(sortedProgress, (e1, e2) -> e2.getValue().compareTo(e1.getValue()));

// Cache player names for top players
        for (Map.Entry<UUID, Integer> playerEntry : sortedProgress) {
            // Resolves the name of every contributor, not only the top ten.
            if (!playerNameCache.containsKey(playerEntry.getKey())) {
                String playerName = getCachedPlayerName(playerEntry.getKey());
                playerNameCache.put(playerEntry.getKey(), playerName);
            }
        }
// Calculate player position
        int playerPosition = -1;
        int playerAmount = playerProgress; // Initialize with playerProgress as fallback

// Find the player in the sorted progress list
        for (int i = 0; i < sortedProgress.size(); i++) {
            if (sortedProgress.get(i).getKey().equals(playerId)) {
                playerPosition = i + 1;
                playerAmount = sortedProgress.get(i).getValue();
                break;
            }
        }

// Player is not in progress list
        if (playerPosition == -1) {
            // A viewer without progress ranks after all contributors; for example, 3 contributors
            // gives position 4.
            playerPosition = sortedProgress.size() + 1;
        }

        List<String> lore = new ArrayList<>();
        for (String line : questMenuSection.getStringList("Lore")) {
            // The tokens do not overlap, so replacement order does not matter. For the percentage,
            // a total of 25 against an amount of 200 gives 12.5, and an amount of 0 gives 0.0,
            // formatted with the default locale.
            line = line.replace("[progress]", String.valueOf(totalProgress))
                    .replace("[amount]", String.valueOf(requiredAmount))
                    .replace("[percentage]", String.format("%.1f",
                            requiredAmount > 0 ? (totalProgress * 100.0 / requiredAmount) : 0))
                    .replace("[time]", String.valueOf(timeRemaining))
                    .replace("[My-Position]", String.valueOf(playerPosition))
                    .replace("[My-Amount]", String.valueOf(playerAmount));

// Replace top 10 players (or fewer if not enough players)
            for (int i = 1; i <= 10; i++) {
                // Ranks beyond the number of contributors show None and 0. [PlayerName-1] cannot
                // match inside [PlayerName-10], because the closing bracket is part of the token.
                if (sortedProgress.size() >= i) {
                    Map.Entry<UUID, Integer> playerEntry = sortedProgress.get(i - 1);
                    String playerName = playerNameCache.get(playerEntry.getKey());
                    line = line.replace("[PlayerName-" + i + "]", playerName);
                    line = line.replace("[Amount-" + i + "]", String.valueOf(playerEntry.getValue()));
                } else {
                    line = line.replace("[PlayerName-" + i + "]", "None");
                    line = line.replace("[Amount-" + i + "]", "0");
                }
            }

            // Colorizing happens after substitution, so the substituted values also pass through
            // colorize.
            lore.add(MrLibColors.colorize(line));
        }

        meta.setLore(lore);
        questItem.setItemMeta(meta);

        return questItem;
    }

    /**
     * Parses a string of slot numbers and ranges into a list of integers
     */
    private List<Integer> parseSlots(String slotsString) {
        List<Integer> slots = new ArrayList<>();
        // Empty input yields an empty list, meaning no slots.
        if (slotsString.isEmpty()) return slots;

        String[] parts = slotsString.split(",");
        for (String part : parts) {
            part = part.trim();

            // Ranges are inclusive, so 0-8 adds 0 through 8. A reversed range such as 8-0 adds
            // nothing, and a part such as -1 splits into an empty start that fails to parse and is
            // skipped.
            if (part.contains("-")) {
                String[] range = part.split("-");
                if (range.length == 2) {
                    try {
                        int start = Integer.parseInt(range[0].trim());
                        int end = Integer.parseInt(range[1].trim());
                        for (int i = start; i <= end; i++) {
                            slots.add(i);
                        }
                    } catch (NumberFormatException ignored) {
                        // Invalid range format, skip
                    }
                }
            } else {
                try {
                    // Duplicates are kept, and parts that fail to parse are dropped without
                    // notice.
                    slots.add(Integer.parseInt(part));
                } catch (NumberFormatException ignored) {
                    // Invalid slot number, skip
                }
            }
        }

        return slots;
    }

    /**
     * Starts a quest with the given ID and duration
     */
    public void startQuest(String questId, long durationSeconds) {
        // For example, 3600 seconds gives now plus 3,600,000 ms; the end time is written to memory
        // and persisted immediately.
        long endTime = System.currentTimeMillis() + (durationSeconds * 1000);
        activeQuests.put(questId, endTime);
        plugin.getQuestProgressManager().setQuestEndTime(questId, endTime);
        plugin.getQuestProgressManager().saveProgress();
    }

    /**
     * Ends a quest and removes its data
     */
    public void endQuest(String questId) {
        // The in-memory entry is removed first; the progress-manager and tracker steps run only
        // when those objects exist.
        activeQuests.remove(questId);

        if (plugin.getQuestProgressManager() != null) {
            plugin.getQuestProgressManager().removeQuestProgress(questId);
            plugin.getQuestProgressManager().saveProgress();
        }

        if (plugin.getQuestManager() != null && plugin.getQuestManager().getQuestTracker() != null) {
            plugin.getQuestManager().getQuestTracker().resetQuestProgress(questId);
        }
    }

    /**
     * Checks if a quest is currently active
     */
    public boolean isQuestActive(String questId) {
        if (activeQuests.containsKey(questId)) {
            // Memory can only answer yes; an absent or expired entry defers to persistent storage,
            // which then decides.
            if (activeQuests.getOrDefault(questId, 0L) > System.currentTimeMillis()) {
                return true;
            }
        }

        // Double-check with the persistent storage
        return plugin.getQuestProgressManager().isQuestActive(questId);
    }

    /**
     * Gets all active quests
     */
    public Map<String, Long> getActiveQuests() {
        // Expired entries are dropped from memory on every call.
        activeQuests.entrySet().removeIf(entry -> entry.getValue() <= System.currentTimeMillis());

        // Returns a copy, so callers iterating it, such as the async menu task, see a fixed
        // snapshot.
        Map<String, Long> allActiveQuests = new HashMap<>(activeQuests);

        // When memory is empty, it is refilled from the progress manager in the same way as at
        // construction.
        if (allActiveQuests.isEmpty()) {
            FileConfiguration questsConfig = plugin.getQuestsConfig();
            if (questsConfig != null) {
                ConfigurationSection questsSection = questsConfig.getConfigurationSection("MrCommunityQuest.Quests");
                if (questsSection != null) {
                    for (String questKey : questsSection.getKeys(false)) {
                        if (plugin.getQuestProgressManager().isQuestActive(questKey)) {
                            long endTime = plugin.getQuestProgressManager().getQuestEndTime(questKey);
                            allActiveQuests.put(questKey, endTime);
                            activeQuests.put(questKey, endTime);
                        }
                    }
                }
            }
        }

        return allActiveQuests;
    }

    /**
     * Safely truncates a string to a maximum length
     */
    private String safeSubstring(String str, int maxLength) {
        if (str.length() <= maxLength) {
            return str;
        }
        return str.substring(0, maxLength);
    }

    /**
     * Truncates a string to a maximum length, keeping color codes intact
     */
    private String truncateTitlePreservingColorCodes(String title, int maxLength) {
        if (title.length() <= maxLength) {
            return title;
        }

        StringBuilder result = new StringBuilder();
        int visibleCharCount = 0;

        for (int i = 0; i < title.length() && (visibleCharCount < maxLength || result.length() < maxLength); i++) {
            char c = title.charAt(i);

            if (c == '§' && i + 1 < title.length()) {
                if (result.length() + 2 > maxLength) {
                    break;
                }

                result.append(c).append(title.charAt(i + 1));
                i++;
            } else {
                if (visibleCharCount >= maxLength) {
                    break;
                }

                result.append(c);
                visibleCharCount++;
            }
        }

        return result.toString();
    }

    /**
     * Truncates a title while preserving color codes and not counting them toward the length limit
     */
    private String truncateTitleWithColorCodes(String title, int maxLength) {
        // The quick return compares the total length, color codes included.
        if (title.length() <= maxLength) {
            return title;
        }

        StringBuilder result = new StringBuilder();
        int visibleLength = 0;

        // A § and the character after it are copied without being counted. For example, §6
        // followed by 40 letters with a maximum of 32 keeps §6 and 32 letters, 34 characters in
        // all. A § in the last position counts as visible.
        for (int i = 0; i < title.length() && visibleLength < maxLength; i++) {
            char c = title.charAt(i);

            if (c == '§' && i + 1 < title.length()) {
                result.append(c).append(title.charAt(i + 1));
                i++;
            } else {
                result.append(c);
                visibleLength++;
            }
        }

        return result.toString();
    }

    /**
     * Gets player name from cache or UUID, with caching for future use
     */
    private String getCachedPlayerName(UUID playerId) {
        // Online players always refresh the cache, so a renamed player shows the new name once
        // seen online.
        Player onlinePlayer = Bukkit.getPlayer(playerId);
        if (onlinePlayer != null) {
            String name = onlinePlayer.getName();
            playerNameCache.put(playerId, name);
            return name;
        }

        if (playerNameCache.containsKey(playerId)) {
            return playerNameCache.get(playerId);
        }

        // Offline, uncached players get "Player-" plus the first eight UUID characters, for
        // example Player-123e4567, and this name is stored for reuse.
        String fallbackName = "Player-" + playerId.toString().substring(0, 8);
        playerNameCache.put(playerId, fallbackName);
        return fallbackName;
    }
}
