/* Stand-in for PlaceholderAPI's built-in player placeholders: %player_name% and %player_level%. */
package standin.server;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

final class PlayerExpansion extends PlaceholderExpansion {

    @Override
    public String getIdentifier() {
        return "player";
    }

    @Override
    public String getAuthor() {
        return "stand-in";
    }

    @Override
    public String getVersion() {
        return "1.0";
    }

    @Override
    public String onRequest(OfflinePlayer player, String params) {
        if (player == null) {
            return null;
        }
        switch (params.toLowerCase()) {
            case "name":
                return player.getName();
            case "level":
                Player online = player.getPlayer();
                return online == null ? null : String.valueOf(online.getLevel());
            // Any other parameter gives null here, while PlaceholderAPI's own player expansion
            // answers many more.
            default:
                return null;
        }
    }
}
