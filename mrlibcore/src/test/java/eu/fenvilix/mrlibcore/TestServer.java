package eu.fenvilix.mrlibcore;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import standin.server.StandInServer;

/**
 * Starts the stand-in server with MrLibCore loaded from its class folder, as the console loads its
 * jar, with the update checks pointed at the given local address.
 */
final class TestServer {

    static final File LIB_CLASSES = new File("target/classes");

    private TestServer() {
    }

    static StandInServer start(Path root, String updateUrl) throws IOException {
        Path config = root.resolve("plugins/MrLibCore/config.yml");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "update-check-url: \"" + updateUrl + "\"\n");
        StandInServer server = StandInServer.start(root.toFile(), true, true);
        server.loadPlugins(LIB_CLASSES);
        server.awaitAsync();
        server.tick(1);
        return server;
    }
}
