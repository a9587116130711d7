/* Stand-in for the Bukkit API: InvalidDescriptionException. */
package org.bukkit.plugin;

/**
 * Thrown when a plugin.yml is missing or invalid.
 */
public class InvalidDescriptionException extends Exception {

    public InvalidDescriptionException(String message) {
        super(message);
    }

    public InvalidDescriptionException(String message, Throwable cause) {
        super(message, cause);
    }
}
