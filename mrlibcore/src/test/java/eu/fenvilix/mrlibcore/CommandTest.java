/*
 * Checks /mrlibcore end to end. A player without permission gets one permission line and no tab
 * completions. An op gets prefix-filtered completions, a help list, a hologram spawn with stats,
 * clearing, a visible debug armor stand and an unknown-subcommand reply. Subcommands are matched
 * regardless of case, and a player-only subcommand sent from the console answers in the console
 * log.
 */
package eu.fenvilix.mrlibcore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.TextDisplay;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.server.StandInPlayer;
import standin.server.StandInServer;
import standin.server.StandInTextDisplay;

/** /mrlibcore and its subcommands, its permission and its tab completion. */
class CommandTest {

    @Test
    void adminSubcommandsPermissionAndTabCompletion(@TempDir Path root) throws Exception {
        StandInServer server = TestServer.start(root, "http://127.0.0.1:9");
        try {
            StandInPlayer guest = server.join("Guest");
            server.dispatchCommand(guest, "mrlibcore holo");
            assertEquals(1, guest.getReceived().size());
            assertTrue(guest.getReceived().get(0).contains("You don't have permission to use this command."), guest.getReceived().toString());
            // Without permission, tab completion offers nothing.
            assertEquals(List.of(), server.tabComplete(guest, "mrlibcore "));

            StandInPlayer admin = server.join("Admin");
            admin.setOp(true);
            // Only subcommands starting with "h" are offered, in this order.
            assertEquals(List.of("holo", "holostats", "holoclear", "holovis"), server.tabComplete(admin, "mrlibcore h"));
            server.dispatchCommand(admin, "mrlibcore");
            assertTrue(admin.getReceived().contains("chat: /mrlibcore holostats - show hologram stats"), admin.getReceived().toString());

            admin.clearReceived();
            server.dispatchCommand(admin, "mrlibcore holo board");
            // The upper-case HOLOSTATS still answers, as its stats line in the expected list
            // shows.
            server.dispatchCommand(admin, "mrlibcore HOLOSTATS");
            List<TextDisplay> lines = admin.getWorld().getEntities().stream()
                    .filter(e -> e instanceof TextDisplay).map(e -> (TextDisplay) e).toList();
            // The second text line names the player who spawned the hologram, and the first sits
            // at height 66.0.
            assertEquals("Player: Admin", ((StandInTextDisplay) lines.get(1)).getPlainText());
            assertEquals(66.0, lines.get(0).getLocation().getY());

            server.dispatchCommand(admin, "mrlibcore holoclear");
            server.dispatchCommand(admin, "mrlibcore holostats");
            server.dispatchCommand(admin, "mrlibcore holovis");
            // The console's reply goes to the console log, not to the admin's received list.
            server.dispatchCommand(server.getConsoleSender(), "mrlibcore holo");
            server.dispatchCommand(admin, "mrlibcore nope");
            assertEquals(List.of(
                    "chat: Spawned test hologram 'board' at your position.",
                    "chat: Hologram stats: Holograms=1, Entities=3",
                    "chat: All holograms removed.",
                    "chat: Hologram stats: Holograms=0, Entities=0",
                    "chat: Spawned a VISIBLE ArmorStand with name tag at your feet. If you can see its name, environment is fine.",
                    "chat: Unknown subcommand. Use /mrlibcore"), admin.getReceived());
            assertTrue(server.getConsoleLog().contains("This subcommand can only be used by a player."));
            ArmorStand stand = (ArmorStand) admin.getWorld().getEntities().stream()
                    .filter(e -> e instanceof ArmorStand).findFirst().orElseThrow();
            assertEquals("§aDEBUG §7(visible AS)", stand.getCustomName());
            // After holoclear, the debug armor stand is the only non-player entity left.
            assertEquals(1, admin.getWorld().getEntities().stream().filter(e -> !(e instanceof StandInPlayer)).count());
        } finally {
            server.stop();
        }
    }
}
