/*
 * Exercises MrLibRegisterPlugin and MrLibUpdateChecker as a client plug-in loaded from the test
 * classes uses them. start() runs a local HttpServer that mimics a Modrinth version endpoint,
 * answering the slugs in VERSIONS with their JSON and others with 404 while recording each request
 * path, then starts the server aimed at it and loads the client. Update checks run off the main
 * thread and report back on it, so settle() waits for the async work and ticks once before the
 * console log is read.
 */
package eu.fenvilix.mrlibcore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import com.sun.net.httpserver.HttpServer;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import eu.fenvilix.mrlibcore.utils.MrLibUpdateChecker;
import standin.server.StandInServer;

/** MrLibRegisterPlugin as another plug-in calls it, and MrLibUpdateChecker against a local Modrinth-style API. */
class RegisterTest {

    /** The plug-in described by the test classes' plugin.yml (MrLibClient 1.0.9). */
    public static class Client extends JavaPlugin {
    }

    /**
     * mrlibclient lists 1.0.10 ahead of the running 1.0.9; same has only v1.0.9, which must count
     * as equal despite the prefix; empty has no versions at all.
     */
    private static final Map<String, String> VERSIONS = Map.of(
            "mrlibclient", "[{\"version_number\":\"1.0.10\"},{\"version_number\":\"1.0.9\"}]",
            "same", "[{\"id\":\"a\",\"version_number\":\"v1.0.9\"}]",
            "empty", "[]");
    /**
     * The handler runs on the HTTP server's threads while the test reads the list, hence a
     * thread-safe list.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private HttpServer http;
    private StandInServer server;
    private JavaPlugin client;

    private void start(Path root) throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/api/project/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(path);
            // The regex keeps only the slug from /api/project/<slug>/version; any other path stays
            // whole, misses the map and gets 404.
            String json = VERSIONS.get(path.replaceAll("^/api/project/([^/]+)/version$", "$1"));
            byte[] body = (json == null ? "{\"error\":\"not_found\"}" : json).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(json == null ? 404 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
        // With this base the checker requests /api/project/<slug>/version, as the recorded path
        // below confirms.
        server = TestServer.start(root, "http://127.0.0.1:" + http.getAddress().getPort() + "/api/");
        // The plug-in described by the test classes' plugin.yml is the first one loaded from that
        // folder.
        client = (JavaPlugin) server.loadPlugins(new File("target/test-classes")).get(0);
        // Clearing drops whatever startup requested, so the counts below see only the client's
        // checks.
        requests.clear();
    }

    /** Lets the update checks finish and hand their answers back on the main thread. */
    private List<String> settle() {
        server.awaitAsync();
        server.tick(1);
        return server.getConsoleLog();
    }

    @AfterEach
    void stop() {
        server.stop();
        http.stop(0);
    }

    @Test
    void registerLookUpUnregisterAndCheckUpdates(@TempDir Path root) throws Exception {
        start(root);
        Path data = root.resolve("plugins/MrLibClient");
        Files.createDirectories(data);
        // A messages.yml already present must survive registration.
        Files.writeString(data.resolve("messages.yml"), "Prefix: mine\n");

        // Registering without a slug copies default files only where none exist: messages.yml is
        // kept, Menus/main.yml is created.
        MrLibRegisterPlugin.register(client);
        assertNull(MrLibRegisterPlugin.getPlugin("MrLibClient").getModrinthSlug());
        assertEquals("Prefix: mine\n", Files.readString(data.resolve("messages.yml")), "existing files are kept");
        assertEquals("Title: \"&6Main menu\"\n", Files.readString(data.resolve("Menus/main.yml")));

        // Registering again with a slug replaces the entry and starts one update check.
        MrLibRegisterPlugin.register(client, "mrlibclient");
        List<String> log = settle();
        assertTrue(log.contains("[MrLibCore] Plugin connecting to MrLibCore: MrLibClient v1.0.9"), String.join("\n", log));
        assertTrue(log.contains("[MrLibCore] [MrLibClient] New version available: 1.0.10 (you have 1.0.9)"));
        assertTrue(log.contains("[MrLibCore] [MrLibClient] Download: https://modrinth.com/plugin/mrlibclient"));
        // Exactly one request, so the earlier slug-less registration sent none.
        assertEquals(List.of("/api/project/mrlibclient/version"), requests, "the slug-less registration checks nothing");

        MrLibRegisterPlugin.RegisteredPlugin registered = MrLibRegisterPlugin.getPlugin("MrLibClient");
        assertEquals("mrlibclient", registered.getModrinthSlug());
        assertEquals("1.0.9", registered.getVersion());
        assertEquals(List.of("MrLibClient"), List.copyOf(MrLibRegisterPlugin.getAllPlugins().keySet()));
        // One more request for the only slugged plug-in brings the count to two.
        MrLibRegisterPlugin.checkAllUpdates();
        settle();
        assertEquals(2, requests.size());

        MrLibRegisterPlugin.unregister("MrLibClient");
        assertNull(MrLibRegisterPlugin.getPlugin("MrLibClient"));
        // Once unregistered, the plug-in is no longer checked, so the count stays at two.
        MrLibRegisterPlugin.checkAllUpdates();
        settle();
        assertEquals(2, requests.size());
    }

    @Test
    void updateCheckOutcomes(@TempDir Path root) throws Exception {
        start(root);
        // same answers v1.0.9, reported as latest; gone gets 404, reported as a failed check.
        MrLibUpdateChecker.checkAndPrintVersion(client, "same");
        MrLibUpdateChecker.checkAndPrintVersion(client, "gone");
        List<String> log = settle();
        assertTrue(log.contains("[MrLibCore] [MrLibClient] You are running the latest version: 1.0.9"), String.join("\n", log));
        assertTrue(log.contains("[MrLibCore] [MrLibClient] Could not check for updates."));

        List<Object> answers = new ArrayList<>();
        // The callback records which thread it ran on and the latest version it was given.
        new MrLibUpdateChecker(client, "empty").fetchLatestVersion(latest -> {
            answers.add(Bukkit.isPrimaryThread());
            answers.add(latest);
        });
        // Still empty before settling, so the fetch does not answer inline.
        assertEquals(List.of(), answers);
        settle();
        // The answer arrives on the main thread, and an empty version list gives null.
        assertEquals(Arrays.asList(true, null), answers);
    }
}
