/* Stand-in server part: the console program (java -jar stubs-1.0.5-server.jar <plug-in jars...>). */
package standin.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.bukkit.potion.PotionType;

/**
 * Starts a server in the current directory with PlaceholderAPI and Vault, loads the plug-in jars
 * given as arguments, then reads one action per line from standard input. Ticks run 20 times a
 * second on the main thread, and once after each line (after waiting up to a second for the async
 * tasks the line started).
 */
public final class Console {

    private static final String USAGE = "Lines: <console command> | join|quit|op <player> | as|tab <player> <command line>"
            + " | give|pickup <player> <MATERIAL> [amount] | xp|level|money <player> <n>"
            + " | break|place|craft|smelt|enchant <player> <MATERIAL> | brew <player> <POTION_TYPE>"
            + " | kill <player> <ENTITY_TYPE> | kill <player> PLAYER <victim> | fish <player> <ENTITY_TYPE> | vote <player>"
            + " | jobmoney <player> <job> <amount> | joblevel <player> <job> | click <player> <slot> | stop";
    private static final String END = "\u0000end";
    private static final long TICK_NANOS = 50_000_000L;

    private final StandInServer server;

    private Console(StandInServer server) {
        this.server = server;
    }

    public static void main(String[] args) throws InterruptedException {
        StandInServer server = StandInServer.start(new File("").getAbsoluteFile(), true, true);
        File[] jars = new File[args.length];
        for (int i = 0; i < args.length; i++) {
            jars[i] = new File(args[i]);
        }
        server.loadPlugins(jars);
        server.awaitAsync(1000L);
        server.tick(1);

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    lines.put(line);
                }
            } catch (IOException | InterruptedException ignored) {
                // End of input.
            }
            lines.offer(END);
        }, "StandIn Console Reader");
        reader.setDaemon(true);
        reader.start();

        Console console = new Console(server);
        long nextTick = System.nanoTime() + TICK_NANOS;
        while (true) {
            String line = lines.poll(Math.max(0L, nextTick - System.nanoTime()), TimeUnit.NANOSECONDS);
            if (line == null) {
                server.tick(1);
                nextTick += TICK_NANOS;
                continue;
            }
            if (END.equals(line) || !console.handle(line)) {
                break;
            }
            server.awaitAsync(1000L);
            server.tick(1);
            nextTick = System.nanoTime() + TICK_NANOS;
        }
        server.stop();
        System.exit(0);
    }

    private void print(String message) {
        server.consolePrint(message);
    }

    private StandInPlayer online(String name) {
        StandInPlayer player = (StandInPlayer) server.getPlayerExact(name);
        if (player == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }

    private static Material material(String name) {
        Material material = Material.matchMaterial(name);
        if (material == null) {
            throw new IllegalArgumentException("unknown material " + name);
        }
        return material;
    }

    private static EntityType entityType(String name) {
        try {
            return EntityType.valueOf(name.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("unknown entity type " + name);
        }
    }

    /**
     * Runs one line.
     *
     * @return false to stop
     */
    boolean handle(String rawLine) {
        String line = rawLine.stripLeading();
        if (line.isBlank()) {
            return true;
        }
        String[] w = line.trim().split("\\s+");
        String verb = w[0].toLowerCase(Locale.ROOT);
        try {
            switch (verb) {
                case "stop":
                    return false;
                case "join":
                    need(w, 2);
                    server.join(w[1]);
                    break;
                case "quit":
                    need(w, 2);
                    server.quit(w[1]);
                    break;
                case "op":
                    need(w, 2);
                    online(w[1]).setOp(true);
                    print("Made " + w[1] + " a server operator");
                    break;
                case "as":
                case "tab": {
                    need(w, 3);
                    StandInPlayer player = online(w[1]);
                    String rest = line.substring(line.indexOf(w[1], verb.length()) + w[1].length() + 1);
                    if (verb.equals("as")) {
                        server.dispatchCommand(player, rest);
                    } else {
                        print("tab: " + String.join(", ", server.tabComplete(player, rest)));
                    }
                    break;
                }
                case "give":
                    need(w, 3);
                    online(w[1]).give(material(w[2]), w.length > 3 ? Integer.parseInt(w[3]) : 1);
                    break;
                case "xp":
                    need(w, 3);
                    online(w[1]).giveExp(Integer.parseInt(w[2]));
                    break;
                case "level":
                    need(w, 3);
                    online(w[1]).giveExpLevels(Integer.parseInt(w[2]));
                    break;
                case "money":
                    need(w, 3);
                    if (server.getEconomy() == null) {
                        throw new IllegalArgumentException("no economy");
                    }
                    server.getEconomy().depositPlayer(w[1], Double.parseDouble(w[2]));
                    print(w[1] + " balance: " + server.getEconomy().format(server.getEconomy().getBalance(w[1])));
                    break;
                case "break":
                    need(w, 3);
                    online(w[1]).breakBlock(material(w[2]));
                    break;
                case "place":
                    need(w, 3);
                    online(w[1]).placeBlock(material(w[2]));
                    break;
                case "pickup":
                    need(w, 3);
                    online(w[1]).pickup(material(w[2]), w.length > 3 ? Integer.parseInt(w[3]) : 1);
                    break;
                case "craft":
                    need(w, 3);
                    online(w[1]).craft(material(w[2]), 1);
                    break;
                case "smelt":
                    need(w, 3);
                    online(w[1]).smelt(material(w[2]), 1);
                    break;
                case "enchant":
                    need(w, 3);
                    online(w[1]).enchant(material(w[2]));
                    break;
                case "brew":
                    need(w, 3);
                    online(w[1]).brew(PotionType.valueOf(w[2].toUpperCase(Locale.ROOT)));
                    break;
                case "kill":
                    need(w, 3);
                    if (w[2].equalsIgnoreCase("PLAYER")) {
                        need(w, 4);
                        online(w[1]).killPlayer(online(w[3]));
                    } else {
                        online(w[1]).kill(entityType(w[2]));
                    }
                    break;
                case "fish":
                    need(w, 3);
                    online(w[1]).fish(entityType(w[2]));
                    break;
                case "vote":
                    need(w, 2);
                    server.vote(w[1]);
                    break;
                case "jobmoney":
                    need(w, 4);
                    online(w[1]).jobMoney(w[2], Double.parseDouble(w[3]));
                    break;
                case "joblevel":
                    need(w, 3);
                    online(w[1]).jobLevel(w[2]);
                    break;
                case "click":
                    need(w, 3);
                    online(w[1]).click(Integer.parseInt(w[2]));
                    break;
                default:
                    if (server.getPluginCommand(w[0]) != null) {
                        server.dispatchCommand(server.getConsoleSender(), line.stripTrailing());
                    } else {
                        print("Unknown verb or command '" + w[0] + "'. " + USAGE);
                    }
            }
        } catch (RuntimeException ex) {
            print("error: " + ex.getMessage());
        }
        return true;
    }

    private static void need(String[] words, int count) {
        if (words.length < count) {
            throw new IllegalArgumentException("missing arguments. " + USAGE);
        }
    }
}
