/* Stand-in for the Bukkit API: PluginManager. */
package org.bukkit.plugin;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;

public interface PluginManager {

    Plugin getPlugin(String name);

    boolean isPluginEnabled(String name);

    boolean isPluginEnabled(Plugin plugin);

    /**
     * Registers every {@link org.bukkit.event.EventHandler} method of the listener.
     */
    void registerEvents(Listener listener, Plugin plugin);

    /**
     * Runs the handlers of the event's type (and its supertypes) by priority, in registration order within one.
     */
    void callEvent(Event event);

    void enablePlugin(Plugin plugin);

    void disablePlugin(Plugin plugin);
}
