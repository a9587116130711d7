/* Stand-in server part: the built-in plug-ins "PlaceholderAPI" and "Vault". */
package standin.server;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * A plug-in that comes with the server; its enable step is given by the server.
 */
final class BuiltInPlugin extends JavaPlugin {

    private final Runnable onEnable;

    BuiltInPlugin(Runnable onEnable) {
        this.onEnable = onEnable;
    }

    @Override
    public void onEnable() {
        onEnable.run();
    }
}
