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

    @Override
    public void setDefaults(Configuration defaults) {
        this.defaults = defaults;
    }

    @Override
    public Configuration getDefaults() {
        return defaults;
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
