/*
 * Starts the plugin and wires its parts together. On enable it checks that MrLibCore is loaded,
 * then loads the main config, messages, quest and GUI configs, and builds each manager and event
 * listener with a reference to this object, so they can reach one another through its getters.
 * Listeners that integrate with other plugins are built only on servers the version detector
 * reports as 1.21 or newer: they are created on an asynchronous task and registered back on the
 * main thread. Commands, core listeners, the optional PlaceholderAPI expansion and the help
 * entries come next. onDisable saves player data and stops the scheduler, sendMessage applies the
 * prefix and marker rules for players and the console, and reloadConfiguration re-reads the
 * configs in place.
 */
package eu.fenvilix.mrcommunityquest;

import eu.fenvilix.mrcommunityquest.commands.AdminCommand;
import eu.fenvilix.mrcommunityquest.commands.CommunityQuestCommand;
import eu.fenvilix.mrcommunityquest.data.PlayerSettingsManager;
import eu.fenvilix.mrcommunityquest.data.QuestProgressManager;
import eu.fenvilix.mrcommunityquest.display.ProgressMessageManager;
import eu.fenvilix.mrcommunityquest.economy.EconomyManager;
import eu.fenvilix.mrcommunityquest.gui.GUIListener;
import eu.fenvilix.mrcommunityquest.gui.QuestGUI;
import eu.fenvilix.mrcommunityquest.hooks.PlaceholderAPIExpansion;
import eu.fenvilix.mrcommunityquest.listener.BlockBreakListener;
import eu.fenvilix.mrcommunityquest.listener.BlockPlaceListener;
import eu.fenvilix.mrcommunityquest.listener.BrewItemListener;
import eu.fenvilix.mrcommunityquest.listener.CraftItemListener;
import eu.fenvilix.mrcommunityquest.listener.EnchantItemListener;
import eu.fenvilix.mrcommunityquest.listener.EntityDeathListener;
import eu.fenvilix.mrcommunityquest.listener.FurnaceExtractListener;
import eu.fenvilix.mrcommunityquest.listener.MrAuctionsBidListener;
import eu.fenvilix.mrcommunityquest.listener.MrUltimateFishingListener;
import eu.fenvilix.mrcommunityquest.listener.MrUltimateJobsListener;
import eu.fenvilix.mrcommunityquest.listener.MrUltimateShopListener;
import eu.fenvilix.mrcommunityquest.listener.NuVotifierListener;
import eu.fenvilix.mrcommunityquest.listener.PlayerFishListener;
import eu.fenvilix.mrcommunityquest.listener.PlayerPickupItemListener;
import eu.fenvilix.mrcommunityquest.managers.ConfigManager;
import eu.fenvilix.mrcommunityquest.managers.MessageManager;
import eu.fenvilix.mrcommunityquest.quests.CommunityQuestManager;
import eu.fenvilix.mrcommunityquest.rewards.RewardsManager;
import eu.fenvilix.mrcommunityquest.scheduler.AutoScheduler;
import eu.fenvilix.mrcommunityquest.utils.VersionDetector;
import eu.fenvilix.mrlibcore.MrLibRegisterPlugin;
import eu.fenvilix.mrlibcore.messages.MrLibMessage;
import eu.fenvilix.mrlibcore.utils.MrLibColors;
import eu.fenvilix.mrlibcore.utils.MrLibConsoleSayer;
import eu.fenvilix.mrlibcore.utils.MrLibHelper;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Besides being the plugin entry point, the class is its own Listener for player joins, registered
 * with itself as both listener and owning plugin.
 */
public class MrCommunityQuest extends JavaPlugin implements Listener {

    /**
     * Static handle for code that has no plugin reference passed in.
     */
    private static MrCommunityQuest instance;
    private ConfigManager configManager;
    private MessageManager messageManager;
    private CommunityQuestManager questManager;
    private QuestGUI questGUI;
    private GUIListener guiListener;
    private BlockBreakListener blockBreakListener;
    private BlockPlaceListener blockPlaceListener;
    private EntityDeathListener entityDeathListener;
    private PlayerPickupItemListener playerPickupItemListener;
    private CraftItemListener craftItemListener;
    private FurnaceExtractListener furnaceExtractListener;
    private BrewItemListener brewItemListener;
    private PlayerFishListener playerFishListener;
    private EnchantItemListener enchantItemListener;
    private NuVotifierListener nuVotifierListener;
    private MrUltimateShopListener mrUltimateShopListener;
    private MrUltimateFishingListener mrUltimateFishingListener;
    private MrUltimateJobsListener mrUltimateJobsListener;
    private MrAuctionsBidListener mrAuctionsBidListener;
    private RewardsManager rewardsManager;
    private AutoScheduler autoScheduler;
    private PlayerSettingsManager playerSettingsManager;
    private ProgressMessageManager progressMessageManager;
    private EconomyManager economyManager;
    private QuestProgressManager questProgressManager;
    private PlaceholderAPIExpansion placeholderAPIExpansion;
    /**
     * The quests and GUI configurations are reassigned by reloadConfiguration, so code that needs
     * current values should read them through the getters each time.
     */
    private FileConfiguration questsConfig;
    private FileConfiguration guiConfig;

    private MrLibMessage messageSystem;
    private String prefix;

    @Override
    public void onEnable() {
        // Set before the dependency check, so getInstance returns this object even when the check
        // below disables the plugin.
        instance = this;

        // Everything after this point uses MrLibCore classes, so the plugin disables itself and
        // returns before touching them. All managers then stay null, which is why onDisable checks
        // each one for null.
        if (getServer().getPluginManager().getPlugin("MrLibCore") == null) {
            getLogger().severe("========================================");
            getLogger().severe("MrCommunityQuest requires MrLibCore!");
            getLogger().severe("Download: https://modrinth.com/plugin/mrlibcore");
            getLogger().severe("========================================");
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        // Must exist before any player message is sent, because both player paths of sendMessage
        // hand their text to it.
        messageSystem = new MrLibMessage(this);

        MrLibConsoleSayer.MrSay_Success("MrCommunityQuest is starting up...");

        // Order matters here: the main config loads first, then the message manager is built, then
        // the plugin registers with MrLibCore, and only then are the quest and GUI configs and the
        // messages loaded.
        configManager = new ConfigManager(this);
        configManager.loadConfig();

        messageManager = new MessageManager(this);

        MrLibRegisterPlugin.register(this, "mrcommunityquest");
        questsConfig = configManager.loadQuestsConfig();
        guiConfig = configManager.loadGUIConfig();

        messageManager.loadMessages();

        // Each manager receives the plugin while the fields are still being filled in order. A
        // constructor that calls a getter for a part created later sees null: QuestGUI, for
        // example, can already reach questManager, but autoScheduler is still null at that point.
        questProgressManager = new QuestProgressManager(this);
        questManager = new CommunityQuestManager(this);
        rewardsManager = new RewardsManager(this);
        economyManager = new EconomyManager(this);
        playerSettingsManager = new PlayerSettingsManager(this);
        progressMessageManager = new ProgressMessageManager(this);
        questGUI = new QuestGUI(this);
        guiListener = new GUIListener(this);
        blockBreakListener = new BlockBreakListener(this);
        blockPlaceListener = new BlockPlaceListener(this);
        entityDeathListener = new EntityDeathListener(this);
        playerPickupItemListener = new PlayerPickupItemListener(this);
        craftItemListener = new CraftItemListener(this);
        furnaceExtractListener = new FurnaceExtractListener(this);
        brewItemListener = new BrewItemListener(this);
        playerFishListener = new PlayerFishListener(this);
        enchantItemListener = new EnchantItemListener(this);
        nuVotifierListener = new NuVotifierListener(this);

        // The four integration listeners exist only on 1.21+ servers. On older servers their
        // fields and getters stay null for the whole run, and callers must handle that.
        if (VersionDetector.is1_21OrHigher()) {
            try {
                // The listeners are constructed off the main thread, and their registration is
                // scheduled back onto the main thread with runTask. Until that task runs, the
                // matching getters return null.
                Bukkit.getScheduler().runTaskAsynchronously(this, () -> {
                    try {
                        mrUltimateShopListener = new MrUltimateShopListener(this);
                        mrUltimateFishingListener = new MrUltimateFishingListener(this);
                        mrUltimateJobsListener = new MrUltimateJobsListener(this);
                        mrAuctionsBidListener = new MrAuctionsBidListener(this);

                        Bukkit.getScheduler().runTask(this, () -> {
                            if (mrUltimateShopListener != null) {
                                Bukkit.getPluginManager().registerEvents(mrUltimateShopListener, this);
                            }
                            if (mrUltimateFishingListener != null) {
                                Bukkit.getPluginManager().registerEvents(mrUltimateFishingListener, this);
                            }
                            if (mrUltimateJobsListener != null) {
                                Bukkit.getPluginManager().registerEvents(mrUltimateJobsListener, this);
                            }
                            if (mrAuctionsBidListener != null) {
                                Bukkit.getPluginManager().registerEvents(mrAuctionsBidListener, this);
                            }
                        });

                        // This success message is logged as soon as the registration task is
                        // scheduled, before the listeners are actually registered.
                        MrLibConsoleSayer.MrSay_Success("Plugin listeners initialized for 1.21+ server");
                    } catch (Exception e) {
                        MrLibConsoleSayer.MrSay_Error("Failed to initialize plugin listeners: " + e.getMessage());
                    }
                });
            } catch (Exception e) {
                // Catches only failures in scheduling the asynchronous task itself; errors inside
                // the task are handled by the inner catch.
                MrLibConsoleSayer.MrSay_Error("Failed to schedule plugin listeners: " + e.getMessage());
            }
        } else {
            MrLibConsoleSayer.MrSay_Info("Skipping plugin listeners on 1.20 server");
        }

        // The scheduler starts before the commands and listeners below are registered, so its
        // first run can come before the plugin is fully wired.
        autoScheduler = new AutoScheduler(this);
        autoScheduler.startScheduler();

        // Admin commands go to one executor. The player command is reachable under two names, each
        // with its own executor instance.
        getCommand("mqc").setExecutor(new AdminCommand(this));
        getCommand("cq").setExecutor(new CommunityQuestCommand(this));
        // cq and cquest each get their own CommunityQuestCommand instance rather than sharing one.
        getCommand("cquest").setExecutor(new CommunityQuestCommand(this));

        // Core listeners are registered synchronously, unlike the integration listeners.
        // Registering this object is what makes onPlayerJoin receive events.
        Bukkit.getPluginManager().registerEvents(guiListener, this);
        Bukkit.getPluginManager().registerEvents(blockBreakListener, this);
        Bukkit.getPluginManager().registerEvents(blockPlaceListener, this);
        Bukkit.getPluginManager().registerEvents(entityDeathListener, this);
        Bukkit.getPluginManager().registerEvents(playerPickupItemListener, this);
        Bukkit.getPluginManager().registerEvents(craftItemListener, this);
        Bukkit.getPluginManager().registerEvents(furnaceExtractListener, this);
        Bukkit.getPluginManager().registerEvents(brewItemListener, this);
        Bukkit.getPluginManager().registerEvents(playerFishListener, this);
        Bukkit.getPluginManager().registerEvents(enchantItemListener, this);
        Bukkit.getPluginManager().registerEvents(nuVotifierListener, this);
        Bukkit.getPluginManager().registerEvents(this, this);

        // The expansion is created only if PlaceholderAPI is enabled at this moment; otherwise the
        // field and its getter stay null.
        if (Bukkit.getPluginManager().isPluginEnabled("PlaceholderAPI")) {
            placeholderAPIExpansion = new PlaceholderAPIExpansion(this);
            placeholderAPIExpansion.register();
        }

        registerHelpCommands();

        MrLibConsoleSayer.MrSay_Success("Universal Plugin loaded successfully!");
        // The version is reported from VersionDetector, the same check that decided whether the
        // integration listeners were set up.
        MrLibConsoleSayer.MrSay_Info("Server version: " + VersionDetector.getVersion());
        MrLibConsoleSayer.MrSay_Info("Detected version: " + (VersionDetector.is1_21OrHigher() ? "1.21+" : "1.20"));
        MrLibConsoleSayer.MrSay_Info("Supports both 1.20 and 1.21+ with automatic detection!");
        if (VersionDetector.is1_21OrHigher()) {
            MrLibConsoleSayer.MrSay_Info("Plugin integration: MrUltimateShop, MrUltimateFishing, MrUltimateJobs, MrAuctionsBid");
        } else {
            MrLibConsoleSayer.MrSay_Info("Plugin integration: Disabled on 1.20 server for compatibility");
        }
    }

    /**
     * Each step checks for null because an early return in onEnable leaves the managers unset.
     * Quest data and player settings are saved before the scheduler stops.
     */
    @Override
    public void onDisable() {
        if (questManager != null) {
            questManager.saveAllPlayerData();
        }
        if (playerSettingsManager != null) {
            playerSettingsManager.saveAllPlayerSettings();
        }
        if (autoScheduler != null) {
            autoScheduler.stopScheduler();
        }
    }

    /**
     * Passes the joining player to the placeholder quest manager, and only when both the quest
     * manager and that sub-manager exist.
     */
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        if (questManager != null && questManager.getPlaceholderQuestManager() != null) {
            questManager.getPlaceholderQuestManager().onPlayerJoin(event.getPlayer());
        }
    }

    public static MrCommunityQuest getInstance() {
        return instance;
    }

    public ConfigManager getConfigManager() {
        return configManager;
    }

    public MessageManager getMessageManager() {
        return messageManager;
    }

    public CommunityQuestManager getQuestManager() {
        return questManager;
    }

    public QuestGUI getQuestGUI() {
        return questGUI;
    }

    public AutoScheduler getAutoScheduler() {
        return autoScheduler;
    }

    public PlayerSettingsManager getPlayerSettingsManager() {
        return playerSettingsManager;
    }

    public ProgressMessageManager getProgressMessageManager() {
        return progressMessageManager;
    }

    public EconomyManager getEconomyManager() {
        return economyManager;
    }

    public RewardsManager getRewardsManager() {
        return rewardsManager;
    }

    public FileConfiguration getQuestsConfig() {
        return questsConfig;
    }

    public FileConfiguration getGUIConfig() {
        return guiConfig;
    }

    public QuestProgressManager getQuestProgressManager() {
        return questProgressManager;
    }

    public PlaceholderAPIExpansion getPlaceholderAPIExpansion() {
        return placeholderAPIExpansion;
    }

    public MrUltimateShopListener getMrUltimateShopListener() {
        return mrUltimateShopListener;
    }

    public MrUltimateFishingListener getMrUltimateFishingListener() {
        return mrUltimateFishingListener;
    }

    public MrUltimateJobsListener getMrUltimateJobsListener() {
        return mrUltimateJobsListener;
    }

    public MrAuctionsBidListener getMrAuctionsBidListener() {
        return mrAuctionsBidListener;
    }

    public MrLibMessage getMessageSystem() {
        return messageSystem;
    }

    /**
     * Falls back to a fixed colour-coded prefix while the message manager has not been built, as
     * happens early in onEnable or after the dependency check fails.
     */
    public String getPrefix() {
        return messageManager != null ? messageManager.getPrefix() : "&8[&aMrCommunityQuest&8]";
    }

    /**
     * Each entry holds a usage string, a description and an example. The list is fixed text, not
     * read from config, and is handed to the MrLibCore helper under the plugin name.
     */
    private void registerHelpCommands() {
        List<MrLibHelper.CommandInfo> commands = new ArrayList<>();
        
        commands.add(new MrLibHelper.CommandInfo("/cq", "Open community quest menu", "/cq"));
        commands.add(new MrLibHelper.CommandInfo("/cq donate [questId] <amount>", "Donate money to current or specific quest", "/cq donate 100"));
        commands.add(new MrLibHelper.CommandInfo("/cq donateexp [questId] <amount>", "Donate EXP to current or specific quest", "/cq donateexp 50"));
        commands.add(new MrLibHelper.CommandInfo("/cq donatelevel [questId] <amount>", "Donate LEVELS to current or specific quest", "/cq donatelevel 5"));
        commands.add(new MrLibHelper.CommandInfo("/cq donateitem <hand|all> [questId]", "Donate items from hand or all matching items", "/cq donateitem hand"));
        
        commands.add(new MrLibHelper.CommandInfo("/mqc reload", "Reload plugin configuration", "/mqc reload"));
        commands.add(new MrLibHelper.CommandInfo("/mqc start <quest-id> [duration]", "Start a quest (duration in seconds, default 1 hour)", "/mqc start 1 3600"));
        commands.add(new MrLibHelper.CommandInfo("/mqc end <quest-id>", "End a quest", "/mqc end 1"));
        
        MrLibHelper.registerPluginCommands(this, "MrCommunityQuest", commands);
    }

    /**
     * Null or empty text sends nothing. With the (!NOPREFIX!) marker, the marker is removed and
     * the rest is sent unchanged.
     */
    public void sendMessage(Player player, String message) {
        if (message == null || message.isEmpty()) {
            return;
        }

        if (message.contains("(!NOPREFIX!)")) {
            message = message.replace("(!NOPREFIX!)", "");
            messageSystem.send(player, message);
        } else {
            // Otherwise the prefix is placed right after the (!message!) marker, or the marker and
            // prefix are added to the front. With prefix P, "Hello" becomes "(!message!)P Hello".
            // Because replace acts on every occurrence, text that holds the marker twice gets the
            // prefix twice.
            String prefix = getPrefix();
            if (message.contains("(!message!)")) {
                message = message.replace("(!message!)", "(!message!)" + prefix + " ");
            } else {
                message = "(!message!)" + prefix + " " + message;
            }
            messageSystem.send(player, message);
        }
    }

    /**
     * Null or empty text sends nothing, and players are routed to the player overload. Other
     * senders, such as the console, go through the branch below.
     */
    public void sendMessage(CommandSender sender, String message) {
        if (message == null || message.isEmpty()) {
            return;
        }

        if (sender instanceof Player) {
            sendMessage((Player) sender, message);
        } else {
            // The console path removes both markers, adds the prefix unless (!NOPREFIX!) was
            // present, and translates colour codes with MrLibColors before sending. With prefix P,
            // "(!message!)Done" becomes "P Done", and "(!NOPREFIX!)Done" becomes "Done".
            boolean noPrefix = message.contains("(!NOPREFIX!)");
            if (noPrefix) {
                message = message.replace("(!NOPREFIX!)", "");
            }
            
            if (message.contains("(!message!)")) {
                message = message.replace("(!message!)", "");
            }
            
            if (!noPrefix) {
                String prefix = getPrefix();
                message = prefix + " " + message;
            }
            
            sender.sendMessage(MrLibColors.colorize(message));
        }
    }

    /**
     * Reloads the main config first, then reassigns the quests and GUI configurations, then
     * reloads the messages and the scheduler settings. Code that kept the earlier
     * FileConfiguration objects still holds them; only later getter calls return the new ones.
     */
    public void reloadConfiguration() {
        configManager.reloadConfig();
        questsConfig = configManager.loadQuestsConfig();
        guiConfig = configManager.loadGUIConfig();
        // Unlike configManager, the message manager and scheduler are checked for null before they
        // are reloaded.
        if (messageManager != null) {
            messageManager.reloadMessages();
        }
        if (autoScheduler != null) {
            autoScheduler.reload();
        }
        if (questManager != null) {
        }
    }
}
