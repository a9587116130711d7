/* Stand-in server part: the plugin manager (plug-ins, enabling/disabling, event dispatch by handler parameter type). */
package standin.server;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.IllegalPluginAccessException;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Plug-ins in load order, and the registered event handlers. A handler taking type T gets every
 * event that is an instance of T; handlers run by priority, in registration order within one.
 */
final class StandInPluginManager implements PluginManager {

    private final StandInServer server;
    private final List<Plugin> plugins = new CopyOnWriteArrayList<>();
    private final Map<String, Plugin> lookupNames = new ConcurrentHashMap<>();
    private final List<Handler> handlers = new CopyOnWriteArrayList<>();

    private record Handler(Listener listener, Method method, Class<?> eventType, EventPriority priority,
            boolean ignoreCancelled, Plugin plugin) {
    }

    StandInPluginManager(StandInServer server) {
        this.server = server;
    }

    void addPlugin(Plugin plugin) {
        plugins.add(plugin);
        lookupNames.put(plugin.getName(), plugin);
    }

    @Override
    public Plugin getPlugin(String name) {
        return name == null ? null : lookupNames.get(name.replace(' ', '_'));
    }

    @Override
    public boolean isPluginEnabled(String name) {
        return isPluginEnabled(getPlugin(name));
    }

    @Override
    public boolean isPluginEnabled(Plugin plugin) {
        return plugin != null && plugins.contains(plugin) && plugin.isEnabled();
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        if (!plugin.isEnabled()) {
            throw new IllegalPluginAccessException("Plugin attempted to register " + listener + " while not enabled");
        }
        Set<Method> methods = new LinkedHashSet<>(Arrays.asList(listener.getClass().getMethods()));
        // Declared methods of superclasses are collected too, so private handlers there register;
        // Bukkit reads declared methods of the listener's own class only.
        for (Class<?> c = listener.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            methods.addAll(Arrays.asList(c.getDeclaredMethods()));
        }
        List<Method> sorted = new ArrayList<>(methods);
        // Sorting by name fixes the order of one listener's handlers within a priority, which
        // Bukkit leaves undefined.
        sorted.sort(Comparator.comparing(Method::getName));
        for (Method method : sorted) {
            EventHandler eh = method.getAnnotation(EventHandler.class);
            if (eh == null || method.isBridge() || method.isSynthetic()) {
                continue;
            }
            Class<?>[] params = method.getParameterTypes();
            if (params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
                plugin.getLogger().severe(plugin.getDescription().getFullName()
                        + " attempted to register an invalid EventHandler method signature \"" + method.toGenericString()
                        + "\" in " + listener.getClass());
                continue;
            }
            method.setAccessible(true);
            handlers.add(new Handler(listener, method, params[0], eh.priority(), eh.ignoreCancelled(), plugin));
        }
    }

    @Override
    public void callEvent(Event event) {
        // The event's asynchronous flag is not checked against the calling thread here, which
        // Bukkit enforces.
        List<Handler> matching = new ArrayList<>();
        for (Handler handler : handlers) {
            // Matching by isInstance gives subclass events to their parent's handlers; Bukkit
            // dispatches through the event class's own HandlerList, so a subclass with its own
            // list skips them.
            if (handler.eventType().isInstance(event) && handler.plugin().isEnabled()) {
                matching.add(handler);
            }
        }
        matching.sort(Comparator.comparing(Handler::priority));
        for (Handler handler : matching) {
            if (handler.ignoreCancelled() && event instanceof Cancellable cancellable && cancellable.isCancelled()) {
                continue;
            }
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (InvocationTargetException ex) {
                server.getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to "
                        + handler.plugin().getDescription().getFullName(), ex.getCause());
            } catch (IllegalAccessException ex) {
                server.getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to "
                        + handler.plugin().getDescription().getFullName(), ex);
            }
        }
    }

    @Override
    public void enablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) {
            return;
        }
        server.registerCommands(plugin);
        plugin.getLogger().info("Enabling " + plugin.getDescription().getFullName());
        try {
            ((JavaPlugin) plugin).setEnabled(true);
        } catch (Throwable ex) {
            server.getLogger().log(Level.SEVERE, "Error occurred while enabling " + plugin.getDescription().getFullName()
                    + " (Is it up to date?)", ex);
            disablePlugin(plugin);
        }
    }

    @Override
    public void disablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) {
            return;
        }
        plugin.getLogger().info("Disabling " + plugin.getDescription().getFullName());
        try {
            ((JavaPlugin) plugin).setEnabled(false);
        } catch (Throwable ex) {
            server.getLogger().log(Level.SEVERE, "Error occurred while disabling " + plugin.getDescription().getFullName()
                    + " (Is it up to date?)", ex);
        }
        server.getScheduler().cancelTasks(plugin);
        server.getServicesManager().unregisterAll(plugin);
        handlers.removeIf(h -> h.plugin() == plugin);
    }

    /**
     * Disables every plug-in, the last loaded first.
     */
    void disablePlugins() {
        List<Plugin> reversed = new ArrayList<>(plugins);
        java.util.Collections.reverse(reversed);
        for (Plugin plugin : reversed) {
            disablePlugin(plugin);
        }
    }

    /**
     * @return the default of a permission declared in some plugin.yml for this op state, or false when undeclared
     */
    boolean permissionDefault(String permission, boolean op) {
        for (Plugin plugin : plugins) {
            Map<String, Object> declared = plugin.getDescription().getPermissions().get(permission);
            if (declared == null) {
                continue;
            }
            Object def = declared.get("default");
            String value = def == null ? "op" : def.toString().toLowerCase(Locale.ROOT);
            // Only !op and spellings of not op mean non-ops here; Bukkit also reads forms such as
            // !operator and notadmin that way, and rejects unknown values, which count as op here.
            switch (value) {
                case "true":
                    return true;
                case "false":
                    return false;
                case "not op":
                case "notop":
                case "!op":
                case "not_op":
                    return !op;
                default:
                    return op;
            }
        }
        return false;
    }
}
