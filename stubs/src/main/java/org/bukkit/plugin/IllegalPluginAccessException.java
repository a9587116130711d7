/* Stand-in for the Bukkit API: IllegalPluginAccessException. */
package org.bukkit.plugin;

/**
 * Thrown when a disabled plug-in registers listeners or tasks.
 */
public class IllegalPluginAccessException extends RuntimeException {

    public IllegalPluginAccessException(String msg) {
        super(msg);
    }
}
