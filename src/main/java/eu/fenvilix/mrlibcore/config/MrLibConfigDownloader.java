package eu.fenvilix.mrlibcore.config;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Writes the YAML files bundled in a plugin's jar into its data folder when they are missing.
 * Files that already exist are never replaced.
 */
public class MrLibConfigDownloader {
    private final JavaPlugin plugin;

    public MrLibConfigDownloader(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * @throws Exception when the plugin's jar cannot be read or a file cannot be written
     */
    public void downloadConfigs() throws Exception {
        for (String name : findBundledConfigs()) {
            if (!new File(plugin.getDataFolder(), name).exists()) {
                plugin.saveResource(name, false);
            }
        }
    }

    /**
     * Every .yml in the jar (or class folder) the plugin was loaded from, except plugin.yml, as a
     * path relative to the jar root, e.g. "messages.yml" or "Menus/main.yml".
     */
    private List<String> findBundledConfigs() throws Exception {
        File source = new File(plugin.getClass().getProtectionDomain().getCodeSource().getLocation().toURI());
        List<String> names = new ArrayList<>();

        if (source.isDirectory()) {
            Path root = source.toPath();
            try (Stream<Path> paths = Files.walk(root)) {
                paths.filter(p -> p.toString().endsWith(".yml"))
                        .map(p -> root.relativize(p).toString().replace(File.separatorChar, '/'))
                        .forEach(names::add);
            }
        } else {
            try (JarFile jar = new JarFile(source)) {
                Enumeration<JarEntry> entries = jar.entries();
                while (entries.hasMoreElements()) {
                    JarEntry entry = entries.nextElement();
                    if (!entry.isDirectory() && entry.getName().endsWith(".yml")) {
                        names.add(entry.getName());
                    }
                }
            }
        }

        names.remove("plugin.yml");
        return names;
    }
}
