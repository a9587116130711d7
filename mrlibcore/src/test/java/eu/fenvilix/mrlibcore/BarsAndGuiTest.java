/*
 * Checks MrLibActionBar, MrLibBossBar and MrLibPagedGUI through the lines a player receives in the
 * test server. Action bars are shown for a number of ticks, dynamically with placeholders,
 * replaced and cleared. Boss bars run through permanent, filling, countdown and dynamic modes, and
 * removeAll. A two-row paged GUI with ten items is checked for page buttons, cancelled clicks and
 * per-item callbacks. Each test stores its server in the field so the AfterEach method can stop
 * it.
 */
package eu.fenvilix.mrlibcore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import eu.fenvilix.mrlibcore.actionbar.MrLibActionBar;
import eu.fenvilix.mrlibcore.bossbar.MrLibBossBar;
import eu.fenvilix.mrlibcore.gui.MrLibPagedGUI;
import standin.server.StandInPlayer;
import standin.server.StandInServer;

/** MrLibActionBar, MrLibBossBar in every mode, and MrLibPagedGUI with clicks and page buttons. */
class BarsAndGuiTest {

    private StandInServer server;

    @AfterEach
    void stop() {
        server.stop();
    }

    /** Runs the ticks and returns what the player received meanwhile. */
    private List<String> during(StandInPlayer player, int ticks) {
        // Clearing first returns only what these ticks produced.
        player.clearReceived();
        server.tick(ticks);
        return player.getReceived();
    }

    @Test
    void actionBarsForTicksDynamicAndCleared(@TempDir Path root) throws Exception {
        server = TestServer.start(root, "http://127.0.0.1:9");
        StandInPlayer steve = server.join("Steve");
        MrLibActionBar bars = new MrLibActionBar(MrLibCore.getInstance());

        bars.showTicks(steve, "&aThree", 3);
        // The bar lasts 3 ticks, so 5 ticks yield three lines, with the &a colour code stripped.
        assertEquals(List.of("actionbar: Three", "actionbar: Three", "actionbar: Three"), during(steve, 5));

        steve.setLevel(4);
        // %player_level% resolves to the level 4 set above. With an interval of 10, one tick
        // yields a single line.
        bars.showDynamic(steve, p -> "Level %player_level%", 10);
        assertEquals(List.of("actionbar: Level 4"), during(steve, 1));
        steve.clearReceived();
        bars.show(steve, "Static");
        server.tick(3);
        // Three more ticks bring no further dynamic lines, because showing a new bar replaced the
        // dynamic one.
        assertEquals(List.of("actionbar: Static"), steve.getReceived(), "a new bar stops the dynamic one");

        steve.clearReceived();
        bars.showSeconds(steve, "Soon", 1);
        server.tick(2);
        bars.clear(steve);
        // The clear sends an empty action bar, and the 30 ticks that follow stay silent.
        assertEquals(List.of("actionbar: Soon", "actionbar: Soon", "actionbar: "), steve.getReceived());
        assertEquals(List.of(), during(steve, 30));
    }

    @Test
    void bossBarsInEveryMode(@TempDir Path root) throws Exception {
        server = TestServer.start(root, "http://127.0.0.1:9");
        StandInPlayer steve = server.join("Steve");
        MrLibBossBar bars = new MrLibBossBar(MrLibCore.getInstance());

        bars.showPermanent(steve, "&cBoss %player_name%", BarColor.RED, BarStyle.SOLID);
        // A permanent bar shows full progress with %player_name% replaced, and sends nothing more
        // over 40 ticks.
        assertEquals(List.of("bossbar: Boss Steve (1.00)"), steve.getReceived());
        assertEquals(List.of(), during(steve, 40));

        steve.clearReceived();
        bars.showFilling(steve, "Fill", BarColor.GREEN, BarStyle.SOLID, 4);
        server.tick(6);
        // Starting a new bar hides the permanent one first. Over 4 ticks, progress then steps by
        // 1/4 = 0.25 from 0.00 to 1.00, and the bar hides when full.
        assertEquals(List.of("bossbar: hidden Boss Steve", "bossbar: Fill (0.00)", "bossbar: Fill (0.25)",
                "bossbar: Fill (0.50)", "bossbar: Fill (0.75)", "bossbar: Fill (1.00)", "bossbar: hidden Fill"),
                steve.getReceived());

        bars.showCountdown(steve, "%time%s left", BarColor.BLUE, BarStyle.SOLID, 40);
        List<String> first = during(steve, 20);
        // 0.98 is 39/40 rounded to two places. The time shows as 1s.
        assertEquals("bossbar: 1s left (0.98)", first.get(1));
        // After 20 of 40 ticks, progress is 20/40 = 0.50.
        assertEquals("bossbar: 1s left (0.50)", first.get(first.size() - 1));
        List<String> last = during(steve, 25);
        // By 45 ticks the countdown reaches 0.00 and the bar is hidden.
        assertEquals(List.of("bossbar: 0s left (0.00)", "bossbar: hidden 0s left"), last.subList(last.size() - 2, last.size()));

        bars.showDynamic(steve, p -> "Lvl " + p.getLevel(), p -> 1.4, BarColor.PINK, BarStyle.SOLID, 2);
        // The progress function returns 1.4, but the bar shows 1.00, so values are capped at full.
        // The bar hides after its 2 ticks.
        assertEquals(List.of("bossbar: Lvl 0 (0.00)", "bossbar: Lvl 0 (1.00)", "bossbar: hidden Lvl 0"), during(steve, 5));

        bars.showPermanent(steve, "Stay", BarColor.RED, BarStyle.SOLID);
        // removeAll also hides a permanent bar.
        bars.removeAll();
        assertEquals("bossbar: hidden Stay", steve.getReceived().get(steve.getReceived().size() - 1));
    }

    @Test
    void pagedGuiPagesAndClicks(@TempDir Path root) throws Exception {
        server = TestServer.start(root, "http://127.0.0.1:9");
        StandInPlayer steve = server.join("Steve");
        List<String> clicked = new ArrayList<>();
        // Two rows make 18 slots. Page 1 holds items 1-9 in slots 0-8, and the bottom row holds
        // the buttons at 12, 13 and 14.
        MrLibPagedGUI gui = new MrLibPagedGUI("&6Items", 2);
        for (int i = 1; i <= 10; i++) {
            int n = i;
            // n is copied per loop pass so each callback records its own item number.
            gui.addPageItem(new ItemStack(Material.STONE, n), p -> clicked.add(p.getName() + " " + n));
        }
        gui.open(steve);
        List<String> shown = steve.getReceived();
        assertEquals(List.of("inventory: open Items (18)", "inventory: slot 0: STONE x1", "inventory: slot 8: STONE x9",
                "inventory: slot 12: GRAY_DYE x1 name=Previous Page", "inventory: slot 13: PAPER x1 name=Page 1/2",
                "inventory: slot 14: ARROW x1 name=Next Page"),
                List.of(shown.get(0), shown.get(1), shown.get(9), shown.get(10), shown.get(11), shown.get(12)));

        // Slot 3 holds item 4. The click is cancelled but still runs the callback, giving "Steve
        // 4".
        assertTrue(steve.click(3).isCancelled());
        assertTrue(steve.click(20).isCancelled(), "clicks in the player's own inventory are cancelled too");
        // Next Page moves to page 2, where item 10 sits in slot 0 and slot 14 becomes a gray dye
        // because no further page exists.
        steve.click(14);
        Inventory menu = steve.getOpenTopInventory();
        assertEquals(10, menu.getItem(0).getAmount());
        assertNull(menu.getItem(1));
        assertEquals("§ePage 2/2", menu.getItem(13).getItemMeta().getDisplayName());
        assertEquals(Material.GRAY_DYE, menu.getItem(14).getType());
        // Trace: slot 0 records "Steve 10", empty slot 1 records nothing, the gray dye at 14 stays
        // on page 2, Previous at 12 returns to page 1, and slot 0 records "Steve 1".
        steve.click(0);
        steve.click(1);
        steve.click(14);
        steve.click(12);
        steve.click(0);
        assertEquals(List.of("Steve 4", "Steve 10", "Steve 1"), clicked);
        // The same inventory is read after going back, so pages are expected to be refilled in
        // place. On page 1, Previous shows as a gray dye.
        assertEquals(Material.GRAY_DYE, menu.getItem(12).getType());
    }
}
