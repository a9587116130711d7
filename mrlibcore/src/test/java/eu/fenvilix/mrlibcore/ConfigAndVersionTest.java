/*
 * Checks MrLibConfigConverter by loading empty client plug-ins under names the converter has rules
 * for. Their old-style files are written into each data folder, converted, and read back with
 * YamlConfiguration. Checked: backups in backupFiles, header and key comments, keys moved under a
 * root named after the plug-in, renamed and defaulted keys, and message tags added, kept or
 * stripped per plug-in. MrLibVersionDetector is checked by starting the server with a chosen
 * version string.
 */
package eu.fenvilix.mrlibcore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import eu.fenvilix.mrlibcore.config.MrLibConfigConverter;
import standin.server.StandInServer;

/** MrLibConfigConverter with the rules of the plug-ins it names, and MrLibVersionDetector. */
class ConfigAndVersionTest {

    /** A plug-in using MrLibCore; its name comes from the plugin.yml written by {@link #plugin}. */
    public static class Client extends JavaPlugin {
    }

    private StandInServer server;
    private Path root;

    @AfterEach
    void stop() {
        server.stop();
    }

    /** Loads a plug-in of that name whose data folder holds the given file. */
    private MrLibConfigConverter converter(String name, String file, String yaml) throws Exception {
        // Each plug-in folder holds only a plugin.yml whose main class is Client.
        Path folder = root.resolve("jars/" + name);
        Files.createDirectories(folder);
        Files.writeString(folder.resolve("plugin.yml"), "name: " + name + "\nmain: " + Client.class.getName() + "\nversion: 1.0.0\n");
        JavaPlugin plugin = (JavaPlugin) server.loadPlugins(folder.toFile()).get(0);
        // The data folder resolves to plugins/<name>, the same folder load reads back from.
        Path data = plugin.getDataFolder().toPath().resolve(file);
        Files.createDirectories(data.getParent());
        Files.writeString(data, yaml);
        // The converter is built after the file exists.
        return new MrLibConfigConverter(plugin);
    }

    private YamlConfiguration load(String plugin, String file) {
        return YamlConfiguration.loadConfiguration(root.resolve("plugins").resolve(plugin).resolve(file).toFile());
    }

    @Test
    void convertsWithBackupRulesAndComments(@TempDir Path root) throws Exception {
        this.root = root;
        server = TestServer.start(root, "http://127.0.0.1:9");
        String old = "SellChests:\n  Interval: 20\nHolograms:\n  Enabled: true\n";
        MrLibConfigConverter converter = converter("MrSellChests", "config.yml", old);
        Files.writeString(root.resolve("plugins/MrSellChests/messages.yml"), "prefix: '&8[SC]'\nsold: '&aSold'\ntitle: '(!title!)Hi'\nerrors:\n  full: Full\nhelp:\n- a\n- b\n");

        assertTrue(converter.needsConversion("config.yml"));
        assertTrue(converter.convertConfig("config.yml"));
        assertTrue(converter.convertConfig("messages.yml"));
        assertFalse(converter.needsConversion("config.yml"));
        assertFalse(converter.needsConversion("messages.yml"));
        // convertConfig returns false for a file that does not exist, while a converted file no
        // longer needs conversion.
        assertFalse(converter.convertConfig("missing.yml"));

        // Backups are named config.yml.old-backup. plus a suffix, and the first one found holds
        // the untouched original text.
        File[] backups = root.resolve("plugins/MrSellChests/backupFiles").toFile().listFiles((d, n) -> n.startsWith("config.yml.old-backup."));
        assertEquals(old, Files.readString(backups[0].toPath()));
        String text = Files.readString(root.resolve("plugins/MrSellChests/config.yml"));
        assertTrue(text.startsWith("# ========================================\n#     MrSellChests Configuration\n"), text);
        assertTrue(text.contains("# Do not change this! Used for automatic config updates\nconfig-version: 1\n"), text);
        assertTrue(text.contains("  # Database settings for storing sell chest data\n  Database:\n"
                + "    # Storage type: yml, sqlite, or mysql\n    Type: yml\n"), text);
        YamlConfiguration config = load("MrSellChests", "config.yml");
        // SellChests moves under the plug-in-named root, Holograms stays at the top level, and the
        // MySQL port default of 3306 is added.
        assertEquals(20, config.getInt("MrSellChests.SellChests.Interval"));
        assertTrue(config.getBoolean("Holograms.Enabled"));
        assertEquals(3306, config.getInt("MrSellChests.Database.MySQL.Port"));
        YamlConfiguration messages = load("MrSellChests", "messages.yml");
        // prefix becomes Prefix under the root. Untagged messages gain (!message!), already tagged
        // ones keep their tag, and lists stay lists.
        assertEquals("&8[SC]", messages.getString("MrSellChests.Prefix"));
        assertEquals("(!message!)&aSold", messages.getString("MrSellChests.sold"));
        assertEquals("(!title!)Hi", messages.getString("MrSellChests.title"));
        assertEquals("(!message!)Full", messages.getString("MrSellChests.errors.full"), "nested messages are kept");
        assertEquals(List.of("a", "b"), messages.getStringList("MrSellChests.help"));
    }

    @Test
    void rulesOfTheOtherPlugins(@TempDir Path root) throws Exception {
        this.root = root;
        server = TestServer.start(root, "http://127.0.0.1:9");
        MrLibConfigConverter fishing = converter("MrUltimateFishing", "config.yml",
                "fishing:\n  enabled: true\n  ice-fishing:\n    chance: 5\nsounds:\n  bite: ding\n");
        Files.writeString(root.resolve("plugins/MrUltimateFishing/messages.yml"),
                "prefix: '[F]'\ncaught: '{prefix}&aCaught'\nItems:\n  rod:\n    name: '{prefix}Rod'\nfish-name: '(!message!)Cod'\nhelp:\n- a\n- b\n");
        assertTrue(fishing.convertConfig("config.yml"));
        assertTrue(fishing.convertConfig("messages.yml"));
        YamlConfiguration config = load("MrUltimateFishing", "config.yml");
        assertTrue(config.getBoolean("MrUltimateFishing.Fishing.enabled"));
        assertEquals(5, config.getInt("MrUltimateFishing.Fishing.ice-fishing.chance"), "only the root is renamed");
        assertEquals("ding", config.getString("MrUltimateFishing.sounds.bite"));
        YamlConfiguration messages = load("MrUltimateFishing", "messages.yml");
        // {prefix} is dropped and (!message!) is added to caught. Item names and fish-name end up
        // untagged, even where the old text had (!message!).
        assertEquals("[F]", messages.getString("MrUltimateFishing.Prefix"));
        assertEquals("(!message!)&aCaught", messages.getString("MrUltimateFishing.caught"));
        assertEquals("Rod", messages.getString("MrUltimateFishing.Items.rod.name"));
        assertEquals("Cod", messages.getString("MrUltimateFishing.fish-name"));
        assertEquals(List.of("a", "b"), messages.getStringList("MrUltimateFishing.help"));

        MrLibConfigConverter shop = converter("MrUltimateShop", "config.yml",
                "economy:\n  use-vault: false\n  currency-symbol: '€'\nshop:\n  size: 54\n");
        Files.writeString(root.resolve("plugins/MrUltimateShop/messages.yml"), "shop:\n  not-enough:\n    money: 'Poor'\nother: x\ngeneral:\n  help:\n  - a\n  - b\n");
        Files.writeString(root.resolve("plugins/MrUltimateShop/menu.yml"), "a: 1\n");
        assertTrue(shop.convertConfig("config.yml"));
        assertTrue(shop.convertConfig("messages.yml"));
        // menu.yml has no rule, so it returns false and makes no backup, leaving two backups.
        assertFalse(shop.convertConfig("menu.yml"));
        assertEquals(2, root.resolve("plugins/MrUltimateShop/backupFiles").toFile().list().length, "menu.yml is left alone");
        config = load("MrUltimateShop", "config.yml");
        // economy.use-vault and currency-symbol move under Economy.Vault, a Number-Format default
        // is added, and the old key is removed.
        assertFalse(config.getBoolean("MrUltimateShop.Economy.Vault.Enabled"));
        assertEquals("€", config.getString("MrUltimateShop.Economy.Vault.Symbol"));
        assertEquals("#,##0.00", config.getString("MrUltimateShop.Economy.Vault.Number-Format"));
        assertFalse(config.contains("MrUltimateShop.economy.use-vault"));
        assertEquals(54, config.getInt("MrUltimateShop.shop.size"));
        messages = load("MrUltimateShop", "messages.yml");
        // shop.not-enough.money is flattened to not-enough-money, other stays at the top level,
        // and general.help becomes help under the root.
        assertEquals("(!message!)Poor", messages.getString("MrUltimateShop.not-enough-money"));
        assertEquals("x", messages.getString("other"));
        assertEquals(List.of("a", "b"), messages.getStringList("MrUltimateShop.help"));

        MrLibConfigConverter jobs = converter("MrUltimateJobs", "messages.yml",
                "prefix: '{prefix}Jobs'\njoined:\n  chat: 'Joined [Job]'\n  actionbar: '(!actionbar!)+[XP]'\nlist:\n- a\nblank: ' '\nwon: '(!title!)Win(!sound:x!)'\n");
        Files.writeString(root.resolve("plugins/MrUltimateJobs/config.yml"), "a: 1\n");
        assertTrue(jobs.convertConfig("messages.yml"));
        assertFalse(jobs.convertConfig("config.yml"), "no rules for config.yml");
        assertEquals("a: 1\n", Files.readString(root.resolve("plugins/MrUltimateJobs/config.yml")));
        // Jobs/miner.yml was never written and converts nothing.
        assertFalse(jobs.convertConfig("Jobs/miner.yml"));
        assertTrue(Files.readString(root.resolve("plugins/MrUltimateJobs/messages.yml"))
                .startsWith("# MrUltimateJobs Messages Configuration\n# Use & for color codes\n"));
        messages = load("MrUltimateJobs", "messages.yml");
        // Chat lines gain (!message!), the (!actionbar!) tag is stripped, a title keeps its tags,
        // and the list and the blank entry are dropped.
        assertEquals("(!message!)Joined [Job]", messages.getString("MrUltimateJobs.joined.chat"));
        assertEquals("+[XP]", messages.getString("MrUltimateJobs.joined.actionbar"));
        assertEquals("(!title!)Win(!sound:x!)", messages.getString("MrUltimateJobs.won"));
        assertFalse(messages.contains("MrUltimateJobs.list") || messages.contains("MrUltimateJobs.blank"));
    }

    @Test
    void versionDetector(@TempDir Path root) {
        // "1.21-pre1" is not read as a version, so the detector reports Unknown, 0 and
        // unsupported.
        server = StandInServer.start(root.toFile(), "1.21-pre1", false, false);
        assertEquals("Unknown", MrLibVersionDetector.getVersion());
        assertEquals(0, MrLibVersionDetector.getVersionNumber());
        assertFalse(MrLibVersionDetector.isSupported());
        server.stop();

        server = StandInServer.start(root.toFile(), "1.21.10", false, false);
        assertEquals("1.21.10", MrLibVersionDetector.getVersion());
        // 1.21.10 packs as 1*100000 + 21*1000 + 10 = 121010.
        assertEquals(121010, MrLibVersionDetector.getVersionNumber());
        assertTrue(MrLibVersionDetector.is1_21() && MrLibVersionDetector.isInRange(19, 21));
        // 1.21.10 passes both isAtLeast(21, 9) and isAtLeast(20).
        assertTrue(MrLibVersionDetector.isAtLeast(21, 9) && MrLibVersionDetector.isAtLeast(20));
        // 1.21.10 fails isAtLeast(21, 11) and isAtLeast(22).
        assertFalse(MrLibVersionDetector.isAtLeast(21, 11) || MrLibVersionDetector.isAtLeast(22));
        assertFalse(MrLibVersionDetector.isSupported(), "1.21.10 is past 1.21.9");
    }
}
