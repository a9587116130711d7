package eu.fenvilix.mrlibcore.config;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;

/**
 * A YamlConfiguration with comments added line by line. Saved files carry each comment above its
 * key; the path "_HEADER_" holds the comments at the top of the file.
 */
public class MrLibYamlConfiguration extends YamlConfiguration {

    private static final String HEADER = "_HEADER_";

    /**
     * Adds one comment line above the key at path. A leading "#" is optional: "# Title" and
     * "Title" both give "# Title" in the saved file.
     */
    public void addComment(String path, String comment) {
        // YAML writes "# " itself, so the "#" and one space after it are dropped here.
        String line = comment.startsWith("#") ? comment.substring(1) : comment;
        if (line.startsWith(" ")) {
            line = line.substring(1);
        }

        if (HEADER.equals(path)) {
            List<String> header = new ArrayList<>(options().getHeader());
            header.add(line);
            options().setHeader(header);
        } else {
            List<String> lines = new ArrayList<>(getComments(path));
            lines.add(line);
            setComments(path, lines);
        }
    }

    /**
     * For the empty path (the whole file) each line is a "path|comment" entry, such as
     * "_HEADER_|# Title", and is added with addComment. Any other path gets the lines as its
     * comments.
     */
    @Override
    public void setComments(String path, List<String> comments) {
        if (path.isEmpty() && comments != null) {
            for (String entry : comments) {
                String[] parts = entry.split("\\|", 2);
                if (parts.length == 2) {
                    addComment(parts[0], parts[1]);
                }
            }
            return;
        }
        super.setComments(path, comments);
    }
}
