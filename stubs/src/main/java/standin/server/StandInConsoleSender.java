/* Stand-in server part: the console command sender. */
package standin.server;

import org.bukkit.command.ConsoleCommandSender;

/**
 * The console: has every permission and prints what it is sent.
 */
final class StandInConsoleSender implements ConsoleCommandSender {

    private final StandInServer server;

    StandInConsoleSender(StandInServer server) {
        this.server = server;
    }

    @Override
    public void sendMessage(String message) {
        if (message != null) {
            server.consolePrint(message);
        }
    }

    @Override
    public boolean hasPermission(String name) {
        return true;
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }

    @Override
    public void setOp(boolean value) {
        throw new UnsupportedOperationException("Cannot change operator status of server console");
    }
}
