/* Stand-in for the Bukkit API: PluginDescriptionFile, read from a plug-in's plugin.yml. */
package org.bukkit.plugin;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;

/**
 * Name, main class, version, authors, dependencies, commands and permissions of a plug-in.
 */
public final class PluginDescriptionFile {

    /**
     * Unlike Bukkit, the name is not checked against allowed characters, main may lie under
     * org.bukkit, and permissions stay raw maps rather than Permission objects.
     */
    private final String name;
    private final String main;
    private final String version;
    private final List<String> authors = new ArrayList<>();
    private final List<String> depend = new ArrayList<>();
    private final List<String> softDepend = new ArrayList<>();
    private final Map<String, Map<String, Object>> commands = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> permissions = new LinkedHashMap<>();

    public PluginDescriptionFile(String name, String version, String main) {
        this.name = name.replace(' ', '_');
        this.version = version;
        this.main = main;
    }

    public PluginDescriptionFile(InputStream stream) throws InvalidDescriptionException {
        this(new InputStreamReader(stream, StandardCharsets.UTF_8));
    }

    public PluginDescriptionFile(Reader reader) throws InvalidDescriptionException {
        Object loaded;
        try {
            loaded = new Yaml(new SafeConstructor(new LoaderOptions())).load(reader);
        } catch (YAMLException e) {
            throw new InvalidDescriptionException("plugin.yml is not valid YAML", e);
        }
        if (!(loaded instanceof Map<?, ?> map)) {
            throw new InvalidDescriptionException("plugin.yml is not a map");
        }
        Object nameValue = map.get("name");
        Object mainValue = map.get("main");
        Object versionValue = map.get("version");
        if (nameValue == null) {
            throw new InvalidDescriptionException("name is not defined");
        }
        if (mainValue == null) {
            throw new InvalidDescriptionException("main is not defined");
        }
        if (versionValue == null) {
            throw new InvalidDescriptionException("version is not defined");
        }
        this.name = nameValue.toString().replace(' ', '_');
        this.main = mainValue.toString();
        this.version = versionValue.toString();
        if (map.get("author") != null) {
            authors.add(map.get("author").toString());
        }
        authors.addAll(stringList(map.get("authors")));
        depend.addAll(stringList(map.get("depend")));
        softDepend.addAll(stringList(map.get("softdepend")));
        readNested(map.get("commands"), commands);
        readNested(map.get("permissions"), permissions);
    }

    /**
     * Bukkit rejects a non-list value, but here a lone value becomes a one-item list kept as
     * written, while list items get spaces turned to underscores; this holds for authors too,
     * which Bukkit leaves as written, so "Dev Team" reads "Dev_Team".
     */
    private static List<String> stringList(Object value) {
        List<String> result = new ArrayList<>();
        if (value instanceof Iterable<?> items) {
            for (Object item : items) {
                result.add(String.valueOf(item).replace(' ', '_'));
            }
        } else if (value != null) {
            result.add(value.toString());
        }
        return result;
    }

    private static void readNested(Object value, Map<String, Map<String, Object>> target) {
        if (!(value instanceof Map<?, ?> map)) {
            return;
        }
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            Map<String, Object> inner = new LinkedHashMap<>();
            if (entry.getValue() instanceof Map<?, ?> values) {
                for (Map.Entry<?, ?> e : values.entrySet()) {
                    inner.put(String.valueOf(e.getKey()), e.getValue());
                }
            }
            target.put(String.valueOf(entry.getKey()), inner);
        }
    }

    public String getName() {
        return name;
    }

    public String getMain() {
        return main;
    }

    public String getVersion() {
        return version;
    }

    public String getFullName() {
        return name + " v" + version;
    }

    public List<String> getAuthors() {
        return Collections.unmodifiableList(authors);
    }

    public List<String> getDepend() {
        return Collections.unmodifiableList(depend);
    }

    public List<String> getSoftDepend() {
        return Collections.unmodifiableList(softDepend);
    }

    /**
     * @return each command's settings (description, usage, aliases, permission, permission-message)
     */
    public Map<String, Map<String, Object>> getCommands() {
        return Collections.unmodifiableMap(commands);
    }

    /**
     * @return each permission's settings (description, default, children) as written in plugin.yml
     */
    public Map<String, Map<String, Object>> getPermissions() {
        return Collections.unmodifiableMap(permissions);
    }
}
