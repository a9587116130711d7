/*
 * Serves update text from a local HttpServer and points CheckUpdates at it through the
 * mrcommunityquest.updateUrl system property. main is then called three times: a newer version on
 * the first line, the current version, and a path that does not exist. The three outcomes are read
 * back from the server's console log. The property is cleared in finally so later tests in the
 * same JVM do not inherit the URL.
 */
package eu.fenvilix.mrcommunityquest;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import eu.fenvilix.mrcommunityquest.utils.CheckUpdates;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.server.StandInServer;

/** CheckUpdates.main reads the first line of the update file served on this machine. */
class CheckUpdatesTest {

    private static final String PROPERTY = "mrcommunityquest.updateUrl";

    @Test
    void mainReportsANewerVersionTheLatestOrAFailure(@TempDir Path root) throws Exception {
        // The handler runs on the HTTP server's thread, so the body is held in an AtomicReference
        // that the test swaps between calls.
        AtomicReference<String> body = new AtomicReference<>();
        // Port 0 lets the system pick a free port, and getAddress().getPort() reads back the one
        // actually bound.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/MrCommunityQuest.version", exchange -> {
            byte[] bytes = body.get().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        http.start();
        String base = "http://127.0.0.1:" + http.getAddress().getPort();
        // The server is started before any check so that CheckUpdates output lands in its console
        // log.
        StandInServer server = StandInServer.start(root.toFile(), false, false);
        try {
            System.setProperty(PROPERTY, base + "/MrCommunityQuest.version");
            // Only the first line is compared, so "1.0.6\nchangelog" counts as version 1.0.6,
            // which is newer than 1.0.5.
            body.set("1.0.6\nchangelog");
            CheckUpdates.main(new String[0]);
            body.set("1.0.5");
            CheckUpdates.main(new String[0]);
            // No context is registered for /missing, so the HTTP server answers 404 and the check
            // reports a failure.
            System.setProperty(PROPERTY, base + "/missing");
            CheckUpdates.main(new String[0]);

            List<String> log = server.getConsoleLog();
            assertTrue(log.containsAll(List.of(
                    "[MrCommunityQuest] You are using version 1.0.5! New version 1.0.6 available at:",
                    "[MrCommunityQuest] You are running the latest version of the plugin.",
                    "[MrCommunityQuest] Failed to retrieve update information.")), String.join("\n", log));
        } finally {
            System.clearProperty(PROPERTY);
            server.stop();
            http.stop(0);
        }
    }
}
