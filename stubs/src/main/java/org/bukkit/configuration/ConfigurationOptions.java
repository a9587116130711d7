/* Stand-in for the Bukkit API: ConfigurationOptions. */
package org.bukkit.configuration;

/**
 * Options of a configuration.
 */
public class ConfigurationOptions {

    private final Configuration configuration;
    private boolean copyDefaults = false;

    protected ConfigurationOptions(Configuration configuration) {
        this.configuration = configuration;
    }

    /**
     * @return whether defaults count as values of the configuration (for keys, values and saving)
     */
    public boolean copyDefaults() {
        return copyDefaults;
    }
}
