/* Stand-in for the Bukkit API: CommandException. */
package org.bukkit.command;

/**
 * Thrown when a command cannot run or its executor fails.
 */
public class CommandException extends RuntimeException {

    public CommandException(String msg) {
        super(msg);
    }

    public CommandException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
