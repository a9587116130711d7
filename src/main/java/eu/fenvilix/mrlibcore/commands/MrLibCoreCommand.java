/*
 * Handles an admin command whose first argument picks a hologram test action: spawning a named
 * test hologram above the player, printing performance stats, removing all holograms, or spawning
 * a plain visible armor stand with a name tag. Every request, including tab completion, requires
 * the mrlibcore.admin permission. Hologram work goes to the MrLibHologramFacade singleton, fetched
 * on each call, and the command keeps no state beyond the plugin reference. onCommand returns true
 * on every path, so the server never prints the command's usage text itself.
 */
package eu.fenvilix.mrlibcore.commands;

import eu.fenvilix.mrlibcore.MrLibCore;
import eu.fenvilix.mrlibcore.holograms.MrLibHologramFacade;
import eu.fenvilix.mrlibcore.utils.MrLibConsoleSayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabExecutor;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;

/**
 * Simple debug/admin command for testing MrLibCore features.
 *
 * Subcommands:
 * - /mrlibcore holo [name]      -> spawns a test hologram above player using facade
 * - /mrlibcore holostats        -> prints available hologram facade stats
 * - /mrlibcore holoclear        -> removes all holograms via facade
 * - /mrlibcore holovis          -> spawns a visible ArmorStand with a name tag
 */
public class MrLibCoreCommand implements TabExecutor, CommandExecutor {
    private final MrLibCore plugin;

    public MrLibCoreCommand(MrLibCore plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Checked before any argument parsing, so senders without the permission see neither the
        // help list nor subcommand errors.
        if (!sender.hasPermission("mrlibcore.admin")) {
            sender.sendMessage(ChatColor.RED + "You don't have permission to use this command.");
            return true;
        }

        // With no arguments, help is shown; the label is echoed so the lines match whatever alias
        // was typed.
        if (args.length == 0) {
            sender.sendMessage(ChatColor.YELLOW + "MrLibCore debug commands:");
            sender.sendMessage(ChatColor.GOLD + "/" + label + " holo [name]" + ChatColor.GRAY + " - spawn test hologram above you");
            sender.sendMessage(ChatColor.GOLD + "/" + label + " holostats" + ChatColor.GRAY + " - show hologram stats");
            sender.sendMessage(ChatColor.GOLD + "/" + label + " holoclear" + ChatColor.GRAY + " - remove all holograms");
            sender.sendMessage(ChatColor.GOLD + "/" + label + " holovis" + ChatColor.GRAY + " - spawn a visible ArmorStand for name-tag test");
            return true;
        }

        // Lowercased so subcommand matching ignores case; the optional name in args[1] keeps its
        // case.
        String sub = args[0].toLowerCase();
        // Fetched once before the switch; holovis does not use it.
        MrLibHologramFacade facade = MrLibHologramFacade.getInstance();

        switch (sub) {
            case "holo" -> {
                // The pattern binding gives the player as p; other senders are refused because the
                // hologram is placed at the sender's location.
                if (!(sender instanceof Player p)) {
                    sender.sendMessage(ChatColor.RED + "This subcommand can only be used by a player.");
                    return true;
                }
                // Cloning leaves the player's own Location unchanged; the hologram sits two blocks
                // above the feet, just over the head.
                Location loc = p.getLocation().clone().add(0, 2.0, 0);
                // Without a name argument the name is built from the player name, so repeated
                // calls by the same player reuse one name.
                String name = args.length >= 2 ? args[1] : ("mrlibcore_test_" + p.getName());
                List<String> lines = new ArrayList<>();
                lines.add("&e&lMrLibCore Hologram Test");
                lines.add("&aPlayer: &f" + p.getName());
                // Coordinates are rounded to one decimal, e.g. 12.345 shows as 12.3.
                lines.add("&7Pos: &f" + String.format("%.1f, %.1f, %.1f", loc.getX(), loc.getY(), loc.getZ()));
                facade.createHologram(name, loc, lines);
                sender.sendMessage(ChatColor.GREEN + "Spawned test hologram '" + name + "' at your position.");
                // Logs the world and full-precision coordinates to the console; a null world is
                // printed as the text null.
                MrLibConsoleSayer.MrSay_Info("[Holograms] /mrlibcore holo -> name=" + name +
                        ", world=" + (loc.getWorld() != null ? loc.getWorld().getName() : "null") +
                        ", x=" + loc.getX() + ", y=" + loc.getY() + ", z=" + loc.getZ());
                return true;
            }
            case "holostats" -> {
                String stats = facade.getEntityHologramPerformanceStats();
                // A null result is reported as no entity-based provider being active.
                if (stats == null) stats = "No entity provider active";
                sender.sendMessage(ChatColor.YELLOW + "Hologram stats: " + ChatColor.WHITE + stats);
                return true;
            }
            case "holoclear" -> {
                facade.cleanupAllHolograms();
                sender.sendMessage(ChatColor.RED + "All holograms removed.");
                return true;
            }
            case "holovis" -> {
                if (!(sender instanceof Player p)) {
                    sender.sendMessage(ChatColor.RED + "This subcommand can only be used by a player.");
                    return true;
                }
                // Only 0.2 blocks up, so the stand appears at the player's feet rather than above.
                Location loc = p.getLocation().clone().add(0, 0.2, 0);
                try {
                    // The consumer form of spawn applies these settings before the entity enters
                    // the world, so it never shows up with default visibility or without its name.
                    p.getWorld().spawn(loc, ArmorStand.class, s -> {
                        s.setVisible(true);
                        s.setGravity(false);
                        s.setMarker(false);
                        s.setSmall(false);
                        s.setCustomNameVisible(true);
                        s.setCustomName(ChatColor.translateAlternateColorCodes('&', "&aDEBUG &7(visible AS)"));
                    });
                    sender.sendMessage(ChatColor.GREEN + "Spawned a VISIBLE ArmorStand with name tag at your feet. If you can see its name, environment is fine.");
                } catch (Throwable t) {
                    sender.sendMessage(ChatColor.RED + "Failed to spawn visible ArmorStand: " + t.getMessage());
                }
                return true;
            }
            default -> {
                sender.sendMessage(ChatColor.RED + "Unknown subcommand. Use /" + label);
                return true;
            }
        }
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Uses the same permission as onCommand, so unauthorised senders get no suggestions.
        if (!sender.hasPermission("mrlibcore.admin")) return Collections.emptyList();
        // Only the first argument is completed, and the full list is returned without filtering by
        // what has been typed.
        if (args.length == 1) {
            List<String> subs = new ArrayList<>();
            subs.add("holo");
            subs.add("holostats");
            subs.add("holoclear");
            subs.add("holovis");
            return subs;
        }
        return Collections.emptyList();
    }
}
