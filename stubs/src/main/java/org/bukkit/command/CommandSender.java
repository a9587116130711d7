/* Stand-in for the Bukkit API: CommandSender. */
package org.bukkit.command;

/**
 * Someone who can run commands and receive messages.
 */
public interface CommandSender {

    void sendMessage(String message);

    boolean hasPermission(String name);

    String getName();

    void setOp(boolean value);
}
