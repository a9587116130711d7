/* Stand-in for the Bukkit API: Configuration. */
package org.bukkit.configuration;

import java.util.Map;

/**
 * A root section with defaults and options.
 */
public interface Configuration extends ConfigurationSection {

    @Override
    void addDefault(String path, Object value);

    void addDefaults(Map<String, Object> defaults);

    void setDefaults(Configuration defaults);

    Configuration getDefaults();

    ConfigurationOptions options();
}
