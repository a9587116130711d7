/* Stand-in for the Bukkit API: YamlConfiguration over SnakeYAML (block style, indent 2, key order kept, comments kept). */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.comments.CommentLine;
import org.yaml.snakeyaml.comments.CommentType;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;
import org.yaml.snakeyaml.nodes.MappingNode;
import org.yaml.snakeyaml.nodes.Node;
import org.yaml.snakeyaml.nodes.NodeTuple;
import org.yaml.snakeyaml.nodes.ScalarNode;
import org.yaml.snakeyaml.representer.Representer;

/**
 * A configuration stored as YAML. Sections are written as nested maps; the comments of keys are
 * read on load and written above their keys on save.
 */
public class YamlConfiguration extends FileConfiguration {

    private static final String BLANK_CONFIG = "{}\n";

    public YamlConfiguration() {
    }

    private static Yaml newYaml() {
        DumperOptions dumperOptions = new DumperOptions();
        dumperOptions.setIndent(2);
        dumperOptions.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        dumperOptions.setAllowUnicode(true);
        dumperOptions.setSplitLines(false);
        dumperOptions.setProcessComments(true);
        LoaderOptions loaderOptions = new LoaderOptions();
        loaderOptions.setProcessComments(true);
        loaderOptions.setMaxAliasesForCollections(Integer.MAX_VALUE);
        Representer representer = new Representer(dumperOptions);
        representer.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        // This uses a plain SafeConstructor and Representer, unlike Bukkit's YamlConstructor and
        // YamlRepresenter. So ConfigurationSerializable objects, such as item stacks, are not
        // written or rebuilt from their serialized maps. On load they stay plain maps, which then
        // become sections.
        return new Yaml(new SafeConstructor(loaderOptions), representer, dumperOptions, loaderOptions);
    }

    @Override
    public String saveToString() {
        Yaml yaml = newYaml();
        Node node = yaml.represent(toPlain(this));
        if (node instanceof MappingNode mapping) {
            attachComments(mapping, "");
        }
        StringWriter writer = new StringWriter();
        yaml.serialize(node, writer);
        String dump = writer.toString();
        if (dump.equals(BLANK_CONFIG)) {
            dump = "";
        }
        StringBuilder header = new StringBuilder();
        for (String line : options().getHeader()) {
            header.append(line == null || line.isEmpty() ? "#" : "# " + line).append('\n');
        }
        if (header.length() > 0) {
            header.append('\n');
        }
        return header + dump;
    }

    /**
     * Turns sections into plain maps (recursively, also inside lists) for SnakeYAML.
     */
    private static Object toPlain(Object value) {
        if (value instanceof ConfigurationSection section) {
            Map<String, Object> result = new LinkedHashMap<>();
            for (Map.Entry<String, Object> entry : section.getValues(false).entrySet()) {
                result.put(entry.getKey(), toPlain(entry.getValue()));
            }
            return result;
        }
        if (value instanceof Map<?, ?> map) {
            Map<Object, Object> result = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                result.put(entry.getKey(), toPlain(entry.getValue()));
            }
            return result;
        }
        if (value instanceof List<?> list) {
            List<Object> result = new ArrayList<>();
            for (Object item : list) {
                result.add(toPlain(item));
            }
            return result;
        }
        return value;
    }

    private void attachComments(MappingNode mapping, String prefix) {
        for (NodeTuple tuple : mapping.getValue()) {
            if (!(tuple.getKeyNode() instanceof ScalarNode keyNode)) {
                continue;
            }
            String path = prefix + keyNode.getValue();
            List<String> lines = getComments(path);
            if (!lines.isEmpty()) {
                List<CommentLine> comments = new ArrayList<>();
                for (String line : lines) {
                    if (line == null) {
                        comments.add(new CommentLine(null, null, "", CommentType.BLANK_LINE));
                    } else {
                        comments.add(new CommentLine(null, null, line.isEmpty() ? "" : " " + line, CommentType.BLOCK));
                    }
                }
                keyNode.setBlockComments(comments);
            }
            if (tuple.getValueNode() instanceof MappingNode child) {
                attachComments(child, path + ".");
            }
        }
    }

    @Override
    public void loadFromString(String contents) throws InvalidConfigurationException {
        if (contents == null) {
            throw new IllegalArgumentException("Contents cannot be null");
        }
        Yaml yaml = newYaml();
        Object input;
        try {
            input = yaml.load(contents);
        } catch (YAMLException e) {
            throw new InvalidConfigurationException(e.getMessage(), e);
        }
        if (input != null && !(input instanceof Map)) {
            throw new InvalidConfigurationException("Top level is not a Map.");
        }
        map.clear();
        clearComments();
        // Unlike Bukkit, loading never fills options().getHeader(). Comment lines at the top of
        // the text stay as block comments of the first key, and they are written again above that
        // key on save.
        if (input != null) {
            convertMapsToSections((Map<?, ?>) input, this);
            try {
                Node node = yaml.compose(new StringReader(contents));
                if (node instanceof MappingNode mapping) {
                    readComments(mapping, "");
                }
            } catch (YAMLException ignored) {
                // Comments are kept only when the text can be composed with them.
            }
        }
    }

    private static void convertMapsToSections(Map<?, ?> input, ConfigurationSection section) {
        for (Map.Entry<?, ?> entry : input.entrySet()) {
            String key = String.valueOf(entry.getKey());
            Object value = entry.getValue();
            if (value instanceof Map<?, ?> sub) {
                convertMapsToSections(sub, section.createSection(key));
            } else {
                section.set(key, value);
            }
        }
    }

    private void readComments(MappingNode mapping, String prefix) {
        for (NodeTuple tuple : mapping.getValue()) {
            if (!(tuple.getKeyNode() instanceof ScalarNode keyNode)) {
                continue;
            }
            String path = prefix + keyNode.getValue();
            // Only block comments above a key are read here. Comments on the same line as a value
            // are dropped and are not written back on save, unlike Bukkit, which keeps them as
            // inline comments.
            List<CommentLine> comments = keyNode.getBlockComments();
            if (comments != null && !comments.isEmpty()) {
                List<String> lines = new ArrayList<>();
                for (CommentLine comment : comments) {
                    if (comment.getCommentType() == CommentType.BLANK_LINE) {
                        lines.add(null);
                    } else if (comment.getCommentType() == CommentType.BLOCK) {
                        String value = comment.getValue();
                        lines.add(value.startsWith(" ") ? value.substring(1) : value);
                    }
                }
                setComments(path, lines);
            }
            if (tuple.getValueNode() instanceof MappingNode child) {
                readComments(child, path + ".");
            }
        }
    }

    /**
     * Loads a file; a missing or unreadable file gives an empty configuration (the reason is logged).
     */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(file);
        } catch (FileNotFoundException ignored) {
            // A missing file is an empty configuration.
        } catch (IOException | InvalidConfigurationException ex) {
            Bukkit.getServer().getLogger().log(Level.SEVERE, "Cannot load " + file, ex);
        }
        return config;
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(reader);
        } catch (IOException | InvalidConfigurationException ex) {
            Bukkit.getServer().getLogger().log(Level.SEVERE, "Cannot load configuration from stream", ex);
        }
        return config;
    }
}
