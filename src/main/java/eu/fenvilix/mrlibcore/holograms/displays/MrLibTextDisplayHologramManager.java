/*
 * Keeps named multi-line text holograms in the world, each line a TextDisplay entity stacked
 * downward from a base location, and tracks them in a concurrent map from name to that base and
 * its ordered list of entities. The create, remove, update, re-teleport and remove-all methods all
 * run their work through runSync, so entity changes happen on the server's main thread, either at
 * once or on a later tick. Creating a name first removes any hologram with that name. Updating
 * reuses, spawns or removes line entities to match the new line count. Stored entities are looked
 * up again by UUID before use, and text is set through a reflective fallback chain.
 */
package eu.fenvilix.mrlibcore.holograms.displays;

import eu.fenvilix.mrlibcore.utils.MrLibConsoleSayer;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Display;
import org.bukkit.entity.Entity;
import org.bukkit.entity.TextDisplay;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.plugin.Plugin;

/**
 * Manager for TextDisplay-based holograms.
 * Each line is a separate TextDisplay entity.
 */
public class MrLibTextDisplayHologramManager {

    /**
     * Set by the first getInstance(Plugin) call and cleared by shutdown; the public constructor
     * does not set it.
     */
    private static MrLibTextDisplayHologramManager instance;

    private final Plugin plugin;
    /**
     * Written only inside runSync tasks, while hologramExists and getPerformanceStats read it
     * directly, so they can see the state from before a queued create or remove has run.
     */
    private final Map<String, Hologram> holograms = new ConcurrentHashMap<>();

    // Vertical spacing between lines (blocks)
    private static final double LINE_SPACING = 0.25;

    public MrLibTextDisplayHologramManager(Plugin plugin) {
        this.plugin = plugin;
    }

    /**
     * The plugin argument matters only when no instance exists yet; later calls return the
     * existing manager and ignore it.
     */
    public static MrLibTextDisplayHologramManager getInstance(Plugin plugin) {
        if (instance == null) instance = new MrLibTextDisplayHologramManager(plugin);
        return instance;
    }

    /**
     * Returns null until getInstance(Plugin) has run, and again after shutdown.
     */
    public static MrLibTextDisplayHologramManager getInstance() {
        return instance;
    }

    // ---------- Public API ----------

    public void createHologram(String name, Location location, List<String> lines) {
        // The lines are copied before the task is queued, so later edits to the caller's list do
        // not change what is spawned when the task runs on a later tick.
        if (name == null || location == null) return;
        final List<String> safeLines = lines != null ? new ArrayList<>(lines) : new ArrayList<>();
        // Always spawn at least one (empty) line
        if (safeLines.isEmpty()) safeLines.add("");

        runSync(() -> {
            boolean debug = false;
            // The debug flag is read from the plugin config on each call; any failure while
            // reading it leaves logging off.
            try { if (plugin != null) debug = plugin.getConfig().getBoolean("debug-holograms", false); } catch (Throwable ignored) {}
            if (debug) {
                MrLibConsoleSayer.MrSay_Info("[Holograms-TextDisplay] create '" + name + "' at " + formatLoc(location) + " lines=" + safeLines.size());
                if (!safeLines.isEmpty()) {
                    try { MrLibConsoleSayer.MrSay_Info("[Holograms-TextDisplay] first line: '" + (safeLines.get(0)==null?"null":safeLines.get(0)) + "'"); } catch (Throwable ignored) {}
                }
                if (holograms.containsKey(name)) {
                    MrLibConsoleSayer.MrSay_Info("[Holograms-TextDisplay] Existing hologram found for '" + name + "', removing before create.");
                }
            }

            // This task already runs on the main thread, where a nested runSync executes
            // immediately, so the old entities are gone and the name is free before the new lines
            // spawn.
            removeHologram(name);

            World world = location.getWorld();
            // The old hologram has already been removed at this point, so a create with a null
            // world leaves nothing registered under the name.
            if (world == null) {
                MrLibConsoleSayer.MrSay_Warning("[Holograms-TextDisplay] World is null for hologram '" + name + "'. Skipping creation.");
                return;
            }

            List<TextDisplay> displays = new ArrayList<>();

            // First line at provided y, others spaced below
            double y = location.getY();
            for (int i = 0; i < safeLines.size(); i++) {
                final String raw = safeLines.get(i) == null ? "" : safeLines.get(i);
                final String colored = ChatColor.translateAlternateColorCodes('&', raw);
                final Component text = deserialize(colored);

                // Line i sits i * 0.25 blocks below the given y; for example, y = 70 with three
                // lines places the entities at 70.0, 69.75 and 69.5.
                Location lineLoc = new Location(world, location.getX(), y - (i * LINE_SPACING), location.getZ(), location.getYaw(), location.getPitch());

                TextDisplay td = null;
                try {
                    // The consumer runs before the entity is added to the world, so it appears
                    // already centered, with its text and the "MrLibCore-Hologram" metadata. Each
                    // setter has its own try, so one missing API does not skip the rest.
                    td = world.spawn(lineLoc, TextDisplay.class, display -> {
                        try { display.setBillboard(Display.Billboard.CENTER); } catch (Throwable ignored) {}
                        try { display.setAlignment(TextDisplay.TextAlignment.CENTER); } catch (Throwable ignored) {}
                        setTextCompat(display, colored, text);
                        if (plugin != null) {
                            try { display.setMetadata("MrLibCore-Hologram", new FixedMetadataValue(plugin, true)); } catch (Throwable ignored) {}
                        }
                    });
                } catch (Throwable t) {
                    MrLibConsoleSayer.MrSay_Error("[Holograms-TextDisplay] Failed to spawn TextDisplay for '" + name + "' line=" + i + " at " + formatLoc(lineLoc) + ": " + t.getMessage());
                }
                if (td != null && debug) {
                    try {
                        MrLibConsoleSayer.MrSay_Info("[Holograms-TextDisplay] spawned line=" + i + " uuid=" + td.getUniqueId() + " y=" + String.format("%.2f", lineLoc.getY()));
                    } catch (Throwable ignored) {}
                }
                // A failed spawn still adds null, which keeps each list index equal to its line
                // index; the height formulas and current() depend on that, and current() returns
                // null for null.
                displays.add(td);

            }

            // The base is cloned so that later changes to the caller's Location do not move lines
            // spawned by updates.
            holograms.put(name, new Hologram(location.clone(), displays));
            if (debug) MrLibConsoleSayer.MrSay_Success("[Holograms-TextDisplay] created '" + name + "' entities=" + displays.size());
        });
    }

    public void removeHologram(String name) {
        if (name == null) return;
        runSync(() -> {
            boolean debug = false;
            try { if (plugin != null) debug = plugin.getConfig().getBoolean("debug-holograms", false); } catch (Throwable ignored) {}
            // The hologram is removed from the map before its entities, so the name is freed even
            // if entity removal throws. Each removal has its own try, so one failure does not skip
            // the others.
            Hologram holo = holograms.remove(name);
            if (holo != null) {
                if (debug) MrLibConsoleSayer.MrSay_Info("[Holograms-TextDisplay] remove '" + name + "' entities=" + holo.lines.size());
                for (TextDisplay td : holo.lines) {
                    try { current(td).remove(); } catch (Throwable ignored) {}
                }
            }
        });
    }

    public void updateHologram(String name, List<String> lines) {
        if (name == null) return;
        // A null list becomes empty, which removes every line but keeps the hologram registered
        // with zero entities, unlike createHologram, which always keeps one line.
        final List<String> safeLines = lines != null ? new ArrayList<>(lines) : Collections.emptyList();

        runSync(() -> {
            boolean debug = false;
            try { if (plugin != null) debug = plugin.getConfig().getBoolean("debug-holograms", false); } catch (Throwable ignored) {}
            Hologram holo = holograms.get(name);
            // Unknown names are ignored; an update never creates a hologram.
            if (holo == null) return;
            World world = holo.base.getWorld();
            if (world == null) return;

            // Example: existing=3 and target=5 re-text indices 0 to 2 and spawn 3 and 4 at
            // base-0.75 and base-1.0; existing=4 and target=2 re-text 0 and 1, then remove 3 and
            // then 2.
            int existing = holo.lines.size();
            int target = safeLines.size();
            int added = 0, removed = 0;
            if (debug) {
                MrLibConsoleSayer.MrSay_Info("[Holograms-TextDisplay] update '" + name + "' existing=" + existing + " target=" + target);
                if (safeLines.isEmpty()) MrLibConsoleSayer.MrSay_Warning("[Holograms-TextDisplay] update with 0 lines for '" + name + "' (will remove extras and leave 0).");
            }

            // Update existing
            int min = Math.min(existing, target);
            for (int i = 0; i < min; i++) {
                // If this slot is null from a failed spawn, setTextCompat returns without doing
                // anything.
                TextDisplay td = current(holo.lines.get(i));
                String raw = safeLines.get(i) == null ? "" : safeLines.get(i);
                String colored = ChatColor.translateAlternateColorCodes('&', raw);
                Component text = deserialize(colored);
                setTextCompat(td, colored, text);
            }

            // Spawn missing
            if (target > existing) {
                for (int i = existing; i < target; i++) {
                    final String raw = safeLines.get(i) == null ? "" : safeLines.get(i);
                    final String colored = ChatColor.translateAlternateColorCodes('&', raw);
                    final Component text = deserialize(colored);

                    Location lineLoc = holo.base.clone();
                    // Uses the same height formula as creation, so new lines continue the stack
                    // below the existing ones.
                    lineLoc.setY(holo.base.getY() - (i * LINE_SPACING));
                    TextDisplay td = null;
                    try {
                        td = world.spawn(lineLoc, TextDisplay.class, display -> {
                            try { display.setBillboard(Display.Billboard.CENTER); } catch (Throwable ignored) {}
                            try { display.setAlignment(TextDisplay.TextAlignment.CENTER); } catch (Throwable ignored) {}
                            setTextCompat(display, colored, text);
                            if (plugin != null) {
                                try { display.setMetadata("MrLibCore-Hologram", new FixedMetadataValue(plugin, true)); } catch (Throwable ignored) {}
                            }
                        });
                    } catch (Throwable t) {
                        MrLibConsoleSayer.MrSay_Error("[Holograms-TextDisplay] Failed to spawn TextDisplay (update) for '" + name + "' line=" + i + " at " + formatLoc(lineLoc) + ": " + t.getMessage());
                    }
                    if (td != null) { added++; }
                    // Null is appended on failure to keep indices aligned; added counts only
                    // successful spawns.
                    holo.lines.add(td);
                }
            }

            // Remove extra
            if (existing > target) {
                // Removes from the end backwards, so each remove(i) takes the last extra element
                // and no earlier index shifts.
                for (int i = existing - 1; i >= target; i--) {
                    TextDisplay td = current(holo.lines.remove(i));
                    try { td.remove(); } catch (Throwable ignored) {}
                    // Counts every dropped slot, even one that held null or whose removal threw.
                    removed++;
                }
            }

            if (debug) {
                MrLibConsoleSayer.MrSay_Info("[Holograms-TextDisplay] update '" + name + "' nowLines=" + holo.lines.size() + " (added=" + added + ", removed=" + removed + ")");
            }
        });
    }

    public boolean hologramExists(String name) {
        return name != null && holograms.containsKey(name);
    }

    public String getPerformanceStats() {
        int hologramCount = holograms.size();
        // Counts list slots, including nulls from failed spawns, so Entities can exceed the number
        // of live displays.
        int entityCount = holograms.values().stream().mapToInt(h -> h.lines.size()).sum();
        return "Holograms=" + hologramCount + ", Entities=" + entityCount;
    }

    public void forceUpdateAll() {
        // Re-teleport every line to its computed position
        runSync(() -> {
            boolean debug = false;
            try { if (plugin != null) debug = plugin.getConfig().getBoolean("debug-holograms", false); } catch (Throwable ignored) {}
            // Each line goes back to base y minus i * 0.25 at its current list index, keeping the
            // base x, z, yaw and pitch; holograms whose base world is null are skipped.
            for (Map.Entry<String, Hologram> e : holograms.entrySet()) {
                Hologram holo = e.getValue();
                World world = holo.base.getWorld();
                if (world == null) continue;
                for (int i = 0; i < holo.lines.size(); i++) {
                    TextDisplay td = current(holo.lines.get(i));
                    Location lineLoc = holo.base.clone();
                    lineLoc.setY(holo.base.getY() - (i * LINE_SPACING));
                    // Teleport failures, including a null slot, are swallowed line by line.
                    try { td.teleport(lineLoc); } catch (Throwable ignored) {}
                }
                if (debug) MrLibConsoleSayer.MrSay_Info("[Holograms-TextDisplay] forceUpdate '" + e.getKey() + "' lines=" + holo.lines.size());
            }
        });
    }

    public void removeAllHolograms() {
        runSync(() -> {
            for (Hologram holo : holograms.values()) {
                for (TextDisplay td : holo.lines) {
                    try { current(td).remove(); } catch (Throwable ignored) {}
                }
            }
            // The map is cleared only after every stored entity has been asked to remove itself.
            holograms.clear();
        });
    }

    public void shutdown() {
        // Off the main thread the removal is only queued, while the instance becomes null at once.
        removeAllHolograms();
        instance = null;
    }

    // ---------- Internals ----------

    private void runSync(Runnable task) {
        if (task == null) return;
        try {
            // On the main thread the task runs inline, so the caller sees the result immediately.
            // Otherwise it is queued for a later tick, and the public method returns before
            // anything changes. Without a plugin the scheduler cannot be used, so the task runs on
            // the calling thread. Only inline runs have their exceptions logged here.
            if (Bukkit.isPrimaryThread()) {
                task.run();
            } else {
                if (plugin != null) {
                    Bukkit.getScheduler().runTask(plugin, task);
                } else {
                    // Only as last resort, execute immediately (off-main-thread caveats apply)
                    task.run();
                    MrLibConsoleSayer.MrSay_Warning("[Holograms-TextDisplay] Running task off-main thread due to missing plugin context.");
                }
            }
        } catch (Throwable t) {
            MrLibConsoleSayer.MrSay_Error("[Holograms-TextDisplay] Error executing task: " + t.getMessage());
        }
    }

    // A chunk that unloads and loads again brings its entities back as new objects with the same
    // UUID, so a stored line is looked up by its UUID; one not found is used as stored.
    private TextDisplay current(TextDisplay td) {
        if (td == null) return null;
        // Bukkit.getEntity(UUID) finds only entities that are currently loaded.
        Entity entity = Bukkit.getEntity(td.getUniqueId());
        return entity instanceof TextDisplay ? (TextDisplay) entity : td;
    }

    private Component deserialize(String legacy) {
        try {
            // The input already carries section-sign codes from translateAlternateColorCodes. If
            // parsing fails, the text is shown plain with those codes left in.
            return LegacyComponentSerializer.legacySection().deserialize(legacy);
        } catch (Throwable t) {
            return Component.text(legacy);
        }
    }

    /**
     * The base is the top line's position, and lines holds the entities from top to bottom,
     * possibly with null slots. The list is mutable and updateHologram changes it in place.
     */
    private static class Hologram {
        private final Location base;
        private final List<TextDisplay> lines;

        private Hologram(Location base, List<TextDisplay> lines) {
            this.base = base;
            this.lines = lines;
        }
    }

    private String formatLoc(Location loc) {
        try {
            // Used only in log messages; falls back to Location.toString if formatting throws.
            return (loc.getWorld() != null ? loc.getWorld().getName() : "null") + " " + String.format("(%.2f, %.2f, %.2f)", loc.getX(), loc.getY(), loc.getZ());
        } catch (Throwable t) { return String.valueOf(loc); }
    }

    // Robust way to set text across Paper/Spigot versions
    private void setTextCompat(TextDisplay display, String colored, Component comp) {
        if (display == null) return;
        // Try Component
        try {
            // setText(Component) is looked up by reflection on the runtime class, so the code
            // still works where TextDisplay takes a String. The first variant that invokes without
            // error wins, and the later variants are not tried.
            Method m = display.getClass().getMethod("setText", Component.class);
            m.invoke(display, comp);
            return;
        } catch (Throwable ignored) {}

        // Try String
        try {
            Method m = display.getClass().getMethod("setText", String.class);
            // The String variant receives the text with its section-sign color codes.
            m.invoke(display, colored);
            return;
        } catch (Throwable ignored) {}

        // Fallback: show the text as a visible custom name
        try {
            // Used only when neither setText form works; the text appears as the entity's name
            // tag, color codes included.
            try { display.setCustomName(colored); display.setCustomNameVisible(true); } catch (Throwable ignored) {}
        } catch (Throwable ignored) {}
    }
}
