/* Stand-in for the Bukkit API: ConsoleCommandSender. */
package org.bukkit.command;

/**
 * The server console.
 */
public interface ConsoleCommandSender extends CommandSender {
}
