/*
 * Registers the mrlibcore namespace with PlaceholderAPI. Author and version are read from
 * MrLibCore's plugin description through its static instance, so these methods need
 * MrLibCore.getInstance() to return the running plugin.
 */
package eu.fenvilix.mrlibcore.placeholders;

import eu.fenvilix.mrlibcore.MrLibCore;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;

/**
 * PlaceholderAPI expansion %mrlibcore_...%. Offers %mrlibcore_version%.
 */
public class MrLibPlaceholderExpansion extends PlaceholderExpansion {

    @Override
    public String getIdentifier() {
        return "mrlibcore";
    }

    @Override
    public String getAuthor() {
        return String.join(", ", MrLibCore.getInstance().getDescription().getAuthors());
    }

    @Override
    public String getVersion() {
        return MrLibCore.getInstance().getDescription().getVersion();
    }

    /**
     * Unknown placeholders give null, so PlaceholderAPI leaves them as they are.
     */
    @Override
    public String onRequest(OfflinePlayer player, String params) {
        // Because of equalsIgnoreCase, %mrlibcore_VERSION% also matches, and getVersion reads the
        // version again on each request.
        if (params.equalsIgnoreCase("version")) {
            return getVersion();
        }
        return null;
    }
}
