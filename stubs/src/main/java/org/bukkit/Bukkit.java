/* Stand-in for the Bukkit API: Bukkit, static access to the running (stand-in) server. */
package org.bukkit;

import java.util.Collection;
import java.util.UUID;

import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

import standin.server.StandInServer;

/**
 * Holds the server; every member delegates to it.
 */
public final class Bukkit {

    private static volatile Server server;

    private Bukkit() {
    }

    /**
     * @return the server; when none was set, a console-only stand-in server is created and set
     */
    public static Server getServer() {
        Server current = server;
        // When no server was set, this stub builds and keeps a StandInServer; Bukkit returns null
        // instead.
        if (current == null) {
            synchronized (Bukkit.class) {
                if (server == null) {
                    server = new StandInServer();
                }
                current = server;
            }
        }
        return current;
    }

    /**
     * Sets the server; null resets it (e.g. between tests).
     */
    public static void setServer(Server newServer) {
        // Unlike Bukkit, which throws once a server is set, this stub replaces the server at any
        // time, null included.
        synchronized (Bukkit.class) {
            server = newServer;
        }
    }

    public static String getVersion() {
        return getServer().getVersion();
    }

    public static BukkitScheduler getScheduler() {
        return getServer().getScheduler();
    }

    public static PluginManager getPluginManager() {
        return getServer().getPluginManager();
    }

    public static ServicesManager getServicesManager() {
        return getServer().getServicesManager();
    }

    public static OfflinePlayer getOfflinePlayer(UUID id) {
        return getServer().getOfflinePlayer(id);
    }

    public static Player getPlayer(UUID id) {
        return getServer().getPlayer(id);
    }

    public static Entity getEntity(UUID id) {
        return getServer().getEntity(id);
    }

    public static Collection<? extends Player> getOnlinePlayers() {
        return getServer().getOnlinePlayers();
    }

    public static Inventory createInventory(InventoryHolder owner, int size, String title) {
        return getServer().createInventory(owner, size, title);
    }

    public static BossBar createBossBar(String title, BarColor color, BarStyle style, BarFlag... flags) {
        return getServer().createBossBar(title, color, style, flags);
    }

    public static boolean isPrimaryThread() {
        return getServer().isPrimaryThread();
    }

    public static int broadcastMessage(String message) {
        return getServer().broadcastMessage(message);
    }

    public static boolean dispatchCommand(CommandSender sender, String commandLine) {
        return getServer().dispatchCommand(sender, commandLine);
    }

    public static ConsoleCommandSender getConsoleSender() {
        return getServer().getConsoleSender();
    }
}
