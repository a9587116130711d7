package eu.fenvilix.mrcommunityquest;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import standin.server.StandInServer;

/**
 * Starts the stand-in server with MrLibCore and MrCommunityQuest loaded from their class folders,
 * as the console loads their jars. MrLibCore's update checks point at a closed local port.
 */
final class TestServer {

    static final File LIB_CLASSES = new File("../mrlibcore/target/classes");
    static final File QUEST_CLASSES = new File("target/classes");

    private TestServer() {
    }

    /**
     * @param questConfig text of plugins/MrCommunityQuest/config.yml written before the start, or
     *                    null to keep the jar's; keys it leaves out come from the jar's copy
     */
    static StandInServer start(Path root, String questConfig) throws IOException {
        write(root, "MrLibCore/config.yml", "update-check-url: \"http://127.0.0.1:9/v2\"\n");
        if (questConfig != null) {
            write(root, "MrCommunityQuest/config.yml", questConfig);
        }
        StandInServer server = StandInServer.start(root.toFile(), true, true);
        server.loadPlugins(LIB_CLASSES, QUEST_CLASSES);
        server.awaitAsync();
        server.tick(1);
        return server;
    }

    /** Starts with the auto-scheduler on but starting no quest by itself. */
    static StandInServer startQuiet(Path root) throws IOException {
        return start(root, "MrCommunityQuest:\n  AutoSchedule:\n    Enabled: true\n    MaxActiveQuests: 0\n");
    }

    static void write(Path root, String pluginFile, String text) throws IOException {
        Path file = root.resolve("plugins").resolve(pluginFile);
        Files.createDirectories(file.getParent());
        Files.writeString(file, text);
    }
}
