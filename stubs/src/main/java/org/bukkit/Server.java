/* Stand-in for the Bukkit API: Server (implemented by standin.server.StandInServer). */
package org.bukkit;

import java.util.Collection;
import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * The running server.
 */
public interface Server {

    /**
     * @return e.g. "StandIn-1.0.5 (MC: 1.21.4)"
     */
    String getVersion();

    Logger getLogger();

    PluginManager getPluginManager();

    BukkitScheduler getScheduler();

    ServicesManager getServicesManager();

    Collection<? extends Player> getOnlinePlayers();

    Player getPlayer(UUID id);

    Player getPlayerExact(String name);

    /**
     * @return the online player, a known offline one, or one with a null name
     */
    OfflinePlayer getOfflinePlayer(UUID id);

    World getWorld(String name);

    /**
     * @return the entity with that id in any world, or null
     */
    Entity getEntity(UUID id);

    Inventory createInventory(InventoryHolder owner, int size, String title);

    BossBar createBossBar(String title, BarColor color, BarStyle style, BarFlag... flags);

    /**
     * @return true only on the thread that drives the server's ticks
     */
    boolean isPrimaryThread();

    /**
     * Sends the message to every online player and the console.
     *
     * @return the number of players who got it
     */
    int broadcastMessage(String message);

    boolean dispatchCommand(CommandSender sender, String commandLine);

    ConsoleCommandSender getConsoleSender();

    /**
     * @return the command by name or alias (also "plugin:name"), or null
     */
    PluginCommand getPluginCommand(String name);
}
