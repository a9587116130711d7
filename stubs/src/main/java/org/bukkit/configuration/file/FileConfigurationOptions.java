/* Stand-in for the Bukkit API: FileConfigurationOptions. */
package org.bukkit.configuration.file;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.configuration.ConfigurationOptions;

/**
 * Options of a file configuration: copyDefaults and the header written at the top of the file.
 */
public class FileConfigurationOptions extends ConfigurationOptions {

    private List<String> header = new ArrayList<>();

    protected FileConfigurationOptions(FileConfiguration configuration) {
        super(configuration);
    }

    public List<String> getHeader() {
        return new ArrayList<>(header);
    }

    /**
     * Sets the header lines (written as "# line" above everything); null clears it.
     */
    public FileConfigurationOptions setHeader(List<String> value) {
        this.header = value == null ? new ArrayList<>() : new ArrayList<>(value);
        return this;
    }
}
