/* Stand-in for the Bukkit API: Configuration. */
package org.bukkit.configuration;

/**
 * A root section with defaults and options.
 */
public interface Configuration extends ConfigurationSection {

    void setDefaults(Configuration defaults);

    Configuration getDefaults();

    ConfigurationOptions options();
}
