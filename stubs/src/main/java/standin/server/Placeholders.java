/* Stand-in server part: the registry of PlaceholderAPI expansions (cleared when a server stops). */
package standin.server;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

/**
 * Registered expansions by lower-case identifier.
 */
public final class Placeholders {

    private static final Map<String, PlaceholderExpansion> EXPANSIONS = new ConcurrentHashMap<>();

    private Placeholders() {
    }

    public static void register(PlaceholderExpansion expansion) {
        EXPANSIONS.put(expansion.getIdentifier().toLowerCase(Locale.ROOT), expansion);
    }

    public static PlaceholderExpansion get(String identifier) {
        return identifier == null ? null : EXPANSIONS.get(identifier.toLowerCase(Locale.ROOT));
    }

    public static void clear() {
        EXPANSIONS.clear();
    }
}
