/* Stand-in for the Bukkit API: InvalidConfigurationException. */
package org.bukkit.configuration;

/**
 * Thrown when a configuration's text cannot be read.
 */
public class InvalidConfigurationException extends Exception {

    public InvalidConfigurationException(String msg) {
        super(msg);
    }

    public InvalidConfigurationException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
