/* Stand-in server part: the in-memory server behind the Bukkit API (no world simulation, no network). */
package standin.server;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.jar.JarFile;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.zip.ZipEntry;

import com.vexsoftware.votifier.model.Vote;
import com.vexsoftware.votifier.model.VotifierEvent;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.CommandException;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.InvalidDescriptionException;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * The stand-in server: plug-ins loaded from jars or class folders by their plugin.yml, data
 * folders under {@code <root>/plugins/<Name>}, events, a tick-driven scheduler, players, worlds
 * "world" and "world_nether", commands, boss bars, services, and optionally the built-in plug-ins
 * "PlaceholderAPI" and "Vault". The main thread is the thread that created the server; ticks run
 * only when {@link #tick(int)} is called.
 */
public final class StandInServer implements Server {

    public static final String DEFAULT_MC_VERSION = "1.21.4";
    private static final String STANDIN_VERSION = "1.0.5";

    private final File root;
    private final String mcVersion;
    private final Thread mainThread;
    private volatile PrintStream out = System.out;
    private final Object outputLock = new Object();
    private final List<String> consoleLog = Collections.synchronizedList(new ArrayList<>());
    private final Logger logger;
    private final StandInConsoleSender console;
    private final StandInPluginManager pluginManager;
    private final StandInScheduler scheduler;
    private final StandInServicesManager servicesManager = new StandInServicesManager();
    private final Map<String, StandInWorld> worlds = new LinkedHashMap<>();
    private final Map<UUID, StandInPlayer> onlinePlayers = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<UUID, StandInPlayer> knownPlayers = new ConcurrentHashMap<>();
    private final Map<String, PluginCommand> commands = new ConcurrentHashMap<>();
    private final List<PluginClassLoader> loaders = new CopyOnWriteArrayList<>();
    private StandInEconomy economy;
    private volatile boolean stopped;

    /**
     * A console-only server: prints to System.out, root = current directory, MC 1.21.4, no
     * built-in plug-ins.
     */
    public StandInServer() {
        this(new File("").getAbsoluteFile(), DEFAULT_MC_VERSION);
    }

    private StandInServer(File root, String mcVersion) {
        this.root = root;
        this.mcVersion = mcVersion;
        this.mainThread = Thread.currentThread();
        this.logger = Logger.getAnonymousLogger();
        this.logger.setUseParentHandlers(false);
        this.logger.setLevel(Level.ALL);
        this.logger.addHandler(new ConsoleHandler());
        this.console = new StandInConsoleSender(this);
        this.pluginManager = new StandInPluginManager(this);
        this.scheduler = new StandInScheduler(this);
        worlds.put("world", new StandInWorld(this, "world"));
        worlds.put("world_nether", new StandInWorld(this, "world_nether"));
    }

    /**
     * Starts a server for MC 1.21.4; see {@link #start(File, String, boolean, boolean)}.
     */
    public static StandInServer start(File root, boolean placeholderApi, boolean vault) {
        return start(root, DEFAULT_MC_VERSION, placeholderApi, vault);
    }

    /**
     * Starts a server in root, sets it as Bukkit's server (the calling thread is its main thread)
     * and enables the built-in plug-ins asked for.
     */
    public static StandInServer start(File root, String mcVersion, boolean placeholderApi, boolean vault) {
        StandInServer server = new StandInServer(root.getAbsoluteFile(), mcVersion);
        Bukkit.setServer(server);
        if (placeholderApi) {
            server.addBuiltIn("PlaceholderAPI", "2.11.6", () -> Placeholders.register(new PlayerExpansion()));
        }
        if (vault) {
            server.economy = new StandInEconomy();
            server.addBuiltIn("Vault", "1.7.3", null);
        }
        return server;
    }

    private void addBuiltIn(String name, String version, Runnable enable) {
        BuiltInPlugin[] holder = new BuiltInPlugin[1];
        BuiltInPlugin plugin = new BuiltInPlugin(() -> {
            if (enable != null) {
                enable.run();
            }
            if (economy != null && "Vault".equals(name)) {
                servicesManager.register(Economy.class, economy, holder[0], ServicePriority.Normal);
            }
        });
        holder[0] = plugin;
        plugin.init(this, new PluginDescriptionFile(name, version, BuiltInPlugin.class.getName()),
                new File(root, "plugins" + File.separator + name), null, null);
        pluginManager.addPlugin(plugin);
        pluginManager.enablePlugin(plugin);
    }

    // ---------- output ----------

    /**
     * Prints a console line (colour codes stripped) and records it.
     */
    void consolePrint(String message) {
        synchronized (outputLock) {
            for (String line : message.split("\n", -1)) {
                String plain = ChatColor.stripColor(line);
                consoleLog.add(plain);
                out.println(plain);
            }
        }
    }

    void playerPrint(String playerName, String line) {
        synchronized (outputLock) {
            out.println("[" + playerName + "] " + line);
        }
    }

    /**
     * @return every line printed to the console so far (colour codes stripped); player lines are
     *         not included (see {@link StandInPlayer#getReceived()})
     */
    public List<String> getConsoleLog() {
        synchronized (consoleLog) {
            return new ArrayList<>(consoleLog);
        }
    }

    private final class ConsoleHandler extends Handler {
        private final SimpleFormatter formatter = new SimpleFormatter();

        @Override
        public void publish(LogRecord record) {
            String message = formatter.formatMessage(record);
            consolePrint(message == null ? "" : message);
            if (record.getThrown() != null) {
                StringWriter trace = new StringWriter();
                record.getThrown().printStackTrace(new PrintWriter(trace));
                consolePrint(trace.toString().stripTrailing());
            }
        }

        @Override
        public void flush() {
            out.flush();
        }

        @Override
        public void close() {
        }
    }

    // ---------- server facts ----------

    @Override
    public String getVersion() {
        return "StandIn-" + STANDIN_VERSION + " (MC: " + mcVersion + ")";
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    @Override
    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    @Override
    public boolean isPrimaryThread() {
        return Thread.currentThread() == mainThread;
    }

    /**
     * @return the Vault economy, or null when started without Vault
     */
    public StandInEconomy getEconomy() {
        return economy;
    }

    // ---------- plug-ins ----------

    private record Candidate(File file, PluginDescriptionFile description) {
    }

    /**
     * Reads each plugin.yml, orders the plug-ins by depend/softdepend, loads them (a plug-in whose
     * hard dependency is missing is not loaded) and enables them in that order.
     *
     * @return the loaded plug-ins in load order
     */
    public List<Plugin> loadPlugins(File... jarsOrClassFolders) {
        // The loadbefore lists from plugin.yml are never read here. Only depend and softdepend
        // decide the order, unlike Bukkit's plug-in manager, which treats a plug-in named in
        // loadbefore as soft-depending on the one that lists it.
        Map<String, Candidate> candidates = new LinkedHashMap<>();
        for (File file : jarsOrClassFolders) {
            try {
                PluginDescriptionFile description = readDescription(file);
                if (candidates.containsKey(description.getName()) || pluginManager.getPlugin(description.getName()) != null) {
                    logger.severe("Ambiguous plugin name '" + description.getName() + "' for file '" + file + "'");
                    continue;
                }
                candidates.put(description.getName(), new Candidate(file, description));
            } catch (InvalidDescriptionException | IOException ex) {
                logger.log(Level.SEVERE, "Could not load '" + file + "': " + ex.getMessage());
            }
        }
        List<Candidate> order = new ArrayList<>();
        Set<String> placed = new LinkedHashSet<>();
        while (!candidates.isEmpty()) {
            Candidate next = null;
            for (Candidate c : candidates.values()) {
                boolean ready = true;
                for (String dep : c.description().getDepend()) {
                    if (!placed.contains(dep) && pluginManager.getPlugin(dep) == null) {
                        ready = false;
                        if (!candidates.containsKey(dep)) {
                            next = c;
                            break;
                        }
                    }
                }
                if (next != null) {
                    break;
                }
                for (String dep : c.description().getSoftDepend()) {
                    if (candidates.containsKey(dep)) {
                        ready = false;
                    }
                }
                if (ready) {
                    next = c;
                    break;
                }
            }
            if (next == null) {
                // A cycle: take the first one and let it go without its soft dependencies.
                next = candidates.values().iterator().next();
            }
            candidates.remove(next.description().getName());
            List<String> missing = new ArrayList<>();
            for (String dep : next.description().getDepend()) {
                if (!placed.contains(dep) && pluginManager.getPlugin(dep) == null) {
                    missing.add(dep);
                }
            }
            if (!missing.isEmpty()) {
                logger.severe("Could not load '" + next.file() + "': Unknown/missing dependency plugins: " + missing);
                continue;
            }
            placed.add(next.description().getName());
            order.add(next);
        }
        List<Plugin> loaded = new ArrayList<>();
        for (Candidate c : order) {
            Plugin plugin = load(c);
            if (plugin != null) {
                loaded.add(plugin);
            }
        }
        for (Plugin plugin : loaded) {
            pluginManager.enablePlugin(plugin);
        }
        return loaded;
    }

    private static PluginDescriptionFile readDescription(File file) throws IOException, InvalidDescriptionException {
        if (file.isDirectory()) {
            File yml = new File(file, "plugin.yml");
            if (!yml.isFile()) {
                throw new InvalidDescriptionException("Jar does not contain plugin.yml");
            }
            try (InputStream in = java.nio.file.Files.newInputStream(yml.toPath())) {
                return new PluginDescriptionFile(in);
            }
        }
        try (JarFile jar = new JarFile(file)) {
            ZipEntry entry = jar.getEntry("plugin.yml");
            if (entry == null) {
                throw new InvalidDescriptionException("Jar does not contain plugin.yml");
            }
            try (InputStream in = jar.getInputStream(entry)) {
                return new PluginDescriptionFile(in);
            }
        }
    }

    private Plugin load(Candidate c) {
        PluginDescriptionFile description = c.description();
        try {
            PluginClassLoader loader = new PluginClassLoader(c.file().toURI().toURL(), StandInServer.class.getClassLoader(), loaders);
            loaders.add(loader);
            Class<?> mainClass = Class.forName(description.getMain(), true, loader);
            if (!JavaPlugin.class.isAssignableFrom(mainClass)) {
                throw new IllegalArgumentException("main class `" + description.getMain() + "' does not extend JavaPlugin");
            }
            JavaPlugin plugin = (JavaPlugin) mainClass.getDeclaredConstructor().newInstance();
            plugin.init(this, description, new File(root, "plugins" + File.separator + description.getName()), c.file(), loader);
            pluginManager.addPlugin(plugin);
            plugin.getLogger().info("Loading " + description.getFullName());
            try {
                plugin.onLoad();
            } catch (Throwable ex) {
                logger.log(Level.SEVERE, "Error initializing plugin '" + c.file() + "'", ex);
            }
            return plugin;
        } catch (MalformedURLException | ReflectiveOperationException | RuntimeException | LinkageError ex) {
            logger.log(Level.SEVERE, "Could not load '" + c.file() + "'", ex);
            return null;
        }
    }

    /**
     * Registers the commands of a plug-in's plugin.yml: by name, by alias (when free) and as "plugin:name".
     */
    void registerCommands(Plugin plugin) {
        String prefix = plugin.getName().toLowerCase(Locale.ROOT) + ":";
        for (Map.Entry<String, Map<String, Object>> entry : plugin.getDescription().getCommands().entrySet()) {
            String label = entry.getKey().toLowerCase(Locale.ROOT);
            if (commands.get(prefix + label) != null) {
                continue;
            }
            Map<String, Object> settings = entry.getValue();
            PluginCommand command = new PluginCommand(entry.getKey(), plugin);
            if (settings.get("description") != null) {
                command.setDescription(settings.get("description").toString());
            }
            if (settings.get("usage") != null) {
                command.setUsage(settings.get("usage").toString());
            }
            if (settings.get("permission") != null) {
                command.setPermission(settings.get("permission").toString());
            }
            if (settings.get("permission-message") != null) {
                command.setPermissionMessage(settings.get("permission-message").toString());
            }
            List<String> aliases = new ArrayList<>();
            Object aliasValue = settings.get("aliases");
            if (aliasValue instanceof List<?> list) {
                for (Object alias : list) {
                    aliases.add(alias.toString());
                }
            } else if (aliasValue != null) {
                aliases.add(aliasValue.toString());
            }
            command.setAliases(aliases);
            commands.put(prefix + label, command);
            commands.putIfAbsent(label, command);
            for (String alias : aliases) {
                commands.put(prefix + alias.toLowerCase(Locale.ROOT), command);
                commands.putIfAbsent(alias.toLowerCase(Locale.ROOT), command);
            }
        }
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        return name == null ? null : commands.get(name.toLowerCase(Locale.ROOT));
    }

    boolean permissionDefault(String permission, boolean op) {
        return pluginManager.permissionDefault(permission, op);
    }

    // ---------- commands ----------

    /**
     * Runs a command line (a leading "/" is allowed). A player gets "Unknown command..." for a
     * command no plug-in owns; for the console such a line is printed as "[console] ran: line".
     */
    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String line = commandLine.startsWith("/") ? commandLine.substring(1) : commandLine;
        String[] parts = line.split(" ");
        PluginCommand command = parts.length == 0 ? null : commands.get(parts[0].toLowerCase(Locale.ROOT));
        if (command == null) {
            // Console lines with no matching plug-in command are echoed and count as success
            // (true). A Bukkit server instead answers the console with the unknown-command message
            // and returns false, as this stub does for players.
            if (sender instanceof ConsoleCommandSender) {
                consolePrint("[console] ran: " + line);
                return true;
            }
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        String label = parts[0].toLowerCase(Locale.ROOT);
        try {
            return command.execute(sender, label, Arrays.copyOfRange(parts, 1, parts.length));
        } catch (CommandException ex) {
            sender.sendMessage(ChatColor.RED + "An internal error occurred while attempting to perform this command");
            logger.log(Level.SEVERE, "Command exception: /" + line, ex);
            return false;
        }
    }

    /**
     * Completes the last word of a command line, as a client's tab key: the command names when
     * there is no space yet, else what the command's tab completer answers.
     */
    public List<String> tabComplete(CommandSender sender, String commandLine) {
        String line = commandLine.startsWith("/") ? commandLine.substring(1) : commandLine;
        int space = line.indexOf(' ');
        if (space == -1) {
            String prefix = line.toLowerCase(Locale.ROOT);
            Set<String> names = new TreeSet<>();
            for (Map.Entry<String, PluginCommand> entry : commands.entrySet()) {
                if (!entry.getKey().contains(":") && entry.getKey().startsWith(prefix)
                        && entry.getValue().testPermissionSilent(sender)) {
                    names.add(entry.getKey());
                }
            }
            return new ArrayList<>(names);
        }
        String label = line.substring(0, space).toLowerCase(Locale.ROOT);
        PluginCommand command = commands.get(label);
        if (command == null || !command.testPermissionSilent(sender)) {
            return new ArrayList<>();
        }
        String[] args = line.substring(space + 1).split(" ", -1);
        try {
            List<String> result = command.tabComplete(sender, label, args);
            return result == null ? new ArrayList<>() : new ArrayList<>(result);
        } catch (CommandException ex) {
            logger.log(Level.SEVERE, "Exception when " + sender.getName() + " attempted to tab complete " + line, ex);
            return new ArrayList<>();
        }
    }

    // ---------- players ----------

    /**
     * A player joins: new (UUID from the name, offline mode) or known (keeps its data), at
     * (0, 64, 0) in "world" when new; fires PlayerJoinEvent.
     */
    public StandInPlayer join(String name) {
        UUID id = StandInPlayer.uuidOf(name);
        StandInPlayer player = knownPlayers.computeIfAbsent(id, k -> new StandInPlayer(this, name, new Location(getDefaultWorld(), 0, 64, 0)));
        if (player.isOnline()) {
            return player;
        }
        player.setOnline(true);
        onlinePlayers.put(id, player);
        consolePrint(name + " joined the game");
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    /**
     * A player quits: closes its menu, fires PlayerQuitEvent and goes offline.
     */
    public void quit(String name) {
        StandInPlayer player = (StandInPlayer) getPlayerExact(name);
        if (player == null) {
            return;
        }
        player.closeInventory();
        pluginManager.callEvent(new PlayerQuitEvent(player));
        onlinePlayers.remove(player.getUniqueId());
        player.setOnline(false);
        consolePrint(player.getName() + " left the game");
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        synchronized (onlinePlayers) {
            // The result is a snapshot copy. Players who join or quit later do not appear in a
            // collection already fetched. On a Bukkit server the result is an unmodifiable view
            // that follows the live player list.
            return Collections.unmodifiableList(new ArrayList<>(onlinePlayers.values()));
        }
    }

    @Override
    public Player getPlayer(UUID id) {
        return onlinePlayers.get(id);
    }

    @Override
    public Player getPlayerExact(String name) {
        synchronized (onlinePlayers) {
            for (StandInPlayer player : onlinePlayers.values()) {
                if (player.getName().equalsIgnoreCase(name)) {
                    return player;
                }
            }
        }
        return null;
    }

    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        StandInPlayer online = onlinePlayers.get(id);
        if (online != null) {
            return online;
        }
        StandInPlayer known = knownPlayers.get(id);
        return new StandInOfflinePlayer(this, known == null ? null : known.getName(), id);
    }

    /**
     * Fires a VotifierEvent for the user name (who need not be online).
     */
    public VotifierEvent vote(String username) {
        VotifierEvent event = new VotifierEvent(new Vote("StandInVoteSite", username, "127.0.0.1",
                String.valueOf(System.currentTimeMillis() / 1000L)));
        pluginManager.callEvent(event);
        return event;
    }

    // ---------- worlds, inventories, boss bars, broadcast ----------

    @Override
    public World getWorld(String name) {
        // The lookup is by the exact key, so "World" finds nothing. A Bukkit server lower-cases
        // the name first, making world lookup case-insensitive.
        return worlds.get(name);
    }

    public World getDefaultWorld() {
        return worlds.get("world");
    }

    @Override
    public Entity getEntity(UUID id) {
        for (StandInWorld world : worlds.values()) {
            for (Entity entity : world.getEntities()) {
                if (entity.getUniqueId().equals(id)) {
                    return entity;
                }
            }
        }
        return null;
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        if (size < 9 || size > 54 || size % 9 != 0) {
            throw new IllegalArgumentException("Size for custom inventory must be a multiple of 9 between 9 and 54 slots (got " + size + ")");
        }
        return new StandInInventory(owner, size, title == null ? "Chest" : title);
    }

    @Override
    public BossBar createBossBar(String title, BarColor color, BarStyle style, BarFlag... flags) {
        return new StandInBossBar(title, color, style, flags);
    }

    @Override
    public int broadcastMessage(String message) {
        int count = 0;
        for (Player player : getOnlinePlayers()) {
            player.sendMessage(message);
            count++;
        }
        consolePrint(message);
        return count;
    }

    // ---------- ticks, stop ----------

    /**
     * Runs n ticks of the scheduler on the calling thread.
     */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            scheduler.heartbeat();
        }
    }

    /**
     * Waits (up to 30 seconds) until every async task started so far has finished.
     *
     * @throws IllegalStateException when they do not finish in time
     */
    public void awaitAsync() {
        if (!awaitAsync(30_000L)) {
            throw new IllegalStateException("Async tasks still running after 30 seconds");
        }
    }

    /**
     * @return false when the async tasks did not finish within the time
     */
    public boolean awaitAsync(long timeoutMillis) {
        return scheduler.awaitAsync(timeoutMillis);
    }

    /**
     * Disables the plug-ins (last loaded first), cancels the tasks, stops the async executor, takes
     * the players offline and resets Bukkit's server.
     */
    public void stop() {
        if (stopped) {
            return;
        }
        stopped = true;
        pluginManager.disablePlugins();
        scheduler.shutdown();
        synchronized (onlinePlayers) {
            for (StandInPlayer player : onlinePlayers.values()) {
                player.setOnline(false);
            }
            onlinePlayers.clear();
        }
        Placeholders.clear();
        for (PluginClassLoader loader : loaders) {
            try {
                loader.close();
            } catch (IOException ignored) {
                // Nothing more to free.
            }
        }
        Bukkit.setServer(null);
    }
}
