/* Stand-in for PlaceholderAPI: PlaceholderAPI, resolves %identifier_params% through registered expansions. */
package me.clip.placeholderapi;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

import standin.server.Placeholders;

/**
 * Static access to the placeholders.
 */
public final class PlaceholderAPI {

    private PlaceholderAPI() {
    }

    public static String setPlaceholders(Player player, String text) {
        return setPlaceholders((OfflinePlayer) player, text);
    }

    /**
     * Replaces each %identifier_params% whose identifier (case-insensitive) is registered by the
     * expansion's answer; an unknown identifier or a null answer leaves the text as it is.
     */
    public static String setPlaceholders(OfflinePlayer player, String text) {
        if (text == null || text.indexOf('%') < 0) {
            return text;
        }
        StringBuilder out = new StringBuilder();
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            int end = c == '%' ? text.indexOf('%', i + 1) : -1;
            if (end > i + 1) {
                String candidate = text.substring(i + 1, end);
                int underscore = candidate.indexOf('_');
                if (underscore > 0 && candidate.chars().noneMatch(Character::isWhitespace)) {
                    PlaceholderExpansion expansion = Placeholders.get(candidate.substring(0, underscore));
                    if (expansion != null) {
                        String value = expansion.onRequest(player, candidate.substring(underscore + 1));
                        if (value != null) {
                            out.append(value);
                            i = end + 1;
                            continue;
                        }
                    }
                }
            }
            out.append(c);
            i++;
        }
        return out.toString();
    }
}
