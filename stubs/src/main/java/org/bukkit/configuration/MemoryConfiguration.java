/* Stand-in for the Bukkit API: MemoryConfiguration. */
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A configuration held in memory, with defaults and the comments of its keys.
 */
public class MemoryConfiguration extends MemorySection implements Configuration {

    protected Configuration defaults;
    protected ConfigurationOptions options;
    /** Comment lines by full path. */
    private final Map<String, List<String>> comments = new HashMap<>();

    public MemoryConfiguration() {
    }

    public MemoryConfiguration(Configuration defaults) {
        this.defaults = defaults;
    }

    @Override
    public void addDefault(String path, Object value) {
        if (defaults == null) {
            defaults = new MemoryConfiguration();
        }
        defaults.set(path, value);
    }

    @Override
    public void addDefaults(Map<String, Object> defaults) {
        for (Map.Entry<String, Object> entry : defaults.entrySet()) {
            addDefault(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public void setDefaults(Configuration defaults) {
        this.defaults = defaults;
    }

    @Override
    public Configuration getDefaults() {
        return defaults;
    }

    @Override
    public ConfigurationSection getParent() {
        return null;
    }

    @Override
    public ConfigurationOptions options() {
        if (options == null) {
            options = new ConfigurationOptions(this);
        }
        return options;
    }

    List<String> commentsAt(String fullPath) {
        List<String> lines = comments.get(fullPath);
        return lines == null ? new ArrayList<>() : new ArrayList<>(lines);
    }

    void commentsAt(String fullPath, List<String> lines) {
        if (lines == null || lines.isEmpty()) {
            comments.remove(fullPath);
        } else {
            comments.put(fullPath, new ArrayList<>(lines));
        }
    }

    /**
     * Drops every stored comment (used before loading new text).
     */
    protected void clearComments() {
        comments.clear();
    }
}
