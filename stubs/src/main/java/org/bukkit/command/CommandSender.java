/* Stand-in for the Bukkit API: CommandSender. */
package org.bukkit.command;

/**
 * Someone who can run commands and receive messages.
 */
public interface CommandSender {

    void sendMessage(String message);

    void sendMessage(String... messages);

    boolean hasPermission(String name);

    String getName();

    boolean isOp();

    void setOp(boolean value);
}
