/*
 * Drives the entity hologram provider through MrLibHologramFacade and MrLibHologramManager,
 * reading the world after each step with lines(), which renders every text display as its Y
 * coordinate and text. Lines stack downward 0.25 blocks apart from the base, color codes become §
 * codes, message tags are stripped and null lines are skipped. The test covers updating, surviving
 * a reload of the display objects, a forced re-place after a line is moved, replacing by name,
 * deleting, deferring calls made off the main thread to the next tick, and full cleanup.
 */
package eu.fenvilix.mrlibcore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.World;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import eu.fenvilix.mrlibcore.holograms.MrLibHologramFacade;
import eu.fenvilix.mrlibcore.holograms.MrLibHologramManager;
import standin.server.StandInServer;
import standin.server.StandInTextDisplay;
import standin.server.StandInWorld;

/** Holograms through MrLibHologramFacade and MrLibHologramManager: text display lines in the world. */
class HologramTest {

    private World world;

    /**
     * The stream is not sorted, so the expected lists rely on the world returning displays in
     * spawn order, top line first.
     */
    private List<String> lines() {
        return world.getEntities().stream().filter(e -> e instanceof StandInTextDisplay)
                .map(e -> (StandInTextDisplay) e).map(d -> d.getLocation().getY() + " " + d.getText()).toList();
    }

    @Test
    void createUpdateMoveDeleteAndCleanUp(@TempDir Path root) throws Exception {
        StandInServer server = TestServer.start(root, "http://127.0.0.1:9");
        try {
            world = server.getDefaultWorld();
            MrLibHologramFacade facade = MrLibHologramFacade.getInstance();
            MrLibHologramManager manager = MrLibHologramManager.getInstance();
            // The manager must pick the entity-based provider when no other hologram plug-in is
            // present.
            assertEquals("MrLibCore-Entity", manager.getActiveProviderName());

            Location base = new Location(world, 10, 70, 10);
            // The (!sound:x!) tag is cut from the text and the null line, allowed by
            // Arrays.asList, is dropped, leaving displays at 70 and 69.75.
            facade.createHologram("top", base, java.util.Arrays.asList("&6Top(!sound:x!) players", null, "&7#1 Steve"));
            // Moving base afterwards leaves the displays at 70, so the hologram does not follow
            // the caller's Location.
            base.setY(0);
            assertEquals(List.of("70.0 §6Top players", "69.75 §7#1 Steve"), lines());
            assertTrue(manager.hologramExists("top"));

            // Three lines give 70, 69.75 and 69.5, with &c turned into §c.
            manager.updateHologram("top", List.of("A", "B", "&cC"));
            assertEquals(List.of("70.0 A", "69.75 B", "69.5 §cC"), lines());
            ((StandInWorld) world).reloadTextDisplays(); // the lines come back as new objects
            // After the reload the manager must still find its lines; shrinking to one line
            // removes the two extra displays.
            manager.updateHologram("top", List.of("Only"));
            assertEquals(List.of("70.0 Only"), lines());

            // The first display is moved to the origin, and forceUpdateAllEntityHolograms must put
            // it back at 70.
            world.getEntities().get(0).teleport(new Location(world, 0, 0, 0));
            manager.forceUpdateAllEntityHolograms();
            assertEquals(List.of("70.0 Only"), lines());

            // An empty line list still yields one display with empty text, at 80, and the old
            // hologram of that name is gone.
            manager.createHologram("top", new Location(world, 0, 80, 0), List.of());
            assertEquals(List.of("80.0 "), lines(), "creating a name again replaces it");
            // One hologram made of one display after the replacement.
            assertEquals("Holograms=1, Entities=1", facade.getEntityHologramPerformanceStats());
            manager.deleteHologram("top");
            assertFalse(facade.has("top"));
            assertEquals(List.of(), lines());

            // Off the main thread the work waits for the next tick.
            Thread async = new Thread(() -> manager.createHologram("later", new Location(world, 0, 70, 0), List.of("Hi")));
            async.start();
            // Joining ensures the call has returned before checking that nothing was created yet.
            async.join();
            assertFalse(manager.hologramExists("later"));
            // One tick runs the deferred creation on the main thread.
            server.tick(1);
            assertEquals(List.of("70.0 Hi"), lines());

            manager.createHologram("other", new Location(world, 5, 60, 5), List.of("Yo"));
            ((StandInWorld) world).reloadTextDisplays();
            // Cleanup must remove every hologram, including displays reloaded as new objects and
            // the one created from the other thread.
            manager.cleanupAllHolograms();
            assertEquals(List.of(), lines());
            assertFalse(manager.hologramExists("later"));
        } finally {
            server.stop();
        }
    }
}
