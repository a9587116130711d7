/* Stand-in for the Bukkit API: TabExecutor. */
package org.bukkit.command;

public interface TabExecutor extends TabCompleter, CommandExecutor {
}
