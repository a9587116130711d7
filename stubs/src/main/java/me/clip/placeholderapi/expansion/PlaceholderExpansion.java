/* Stand-in for PlaceholderAPI: PlaceholderExpansion. */
package me.clip.placeholderapi.expansion;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

import standin.server.Placeholders;

/**
 * A set of placeholders under one identifier: %identifier_params%.
 */
public abstract class PlaceholderExpansion {

    public abstract String getIdentifier();

    public abstract String getAuthor();

    public abstract String getVersion();

    /**
     * @return true to stay registered across PlaceholderAPI reloads
     */
    public boolean persist() {
        return false;
    }

    public boolean canRegister() {
        return true;
    }

    /**
     * @return the value for the params, or null to leave the placeholder as written
     */
    public String onPlaceholderRequest(Player player, String params) {
        return null;
    }

    /**
     * Passes the player on to {@link #onPlaceholderRequest(Player, String)} when online, else null.
     */
    public String onRequest(OfflinePlayer player, String params) {
        Player online = player != null && player.isOnline() ? player.getPlayer() : null;
        return onPlaceholderRequest(online, params);
    }

    /**
     * Registers this expansion (replacing one with the same identifier).
     *
     * @return false when PlaceholderAPI is not enabled, canRegister() is false or the identifier is null
     */
    public boolean register() {
        if (!Bukkit.getPluginManager().isPluginEnabled("PlaceholderAPI") || !canRegister() || getIdentifier() == null) {
            return false;
        }
        Placeholders.register(this);
        return true;
    }
}
