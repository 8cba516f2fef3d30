// Stand-in for the Bukkit server API: in-memory, for building and trying the plug-in; not the real server.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/**
 * java -jar bukkit-standin-1.0.jar PLUGIN.jar: loads the plug-in, ticks 20 times a second and runs
 * one stdin line per tick on the main thread. End of input acts as "stop". Type "help" for the lines.
 */
public final class Console {
    private static final String EOF_MARK = "\u0000EOF";
    private static final Pattern SAYS = Pattern.compile("^([A-Za-z0-9_]{1,16}): ?(.*)$");
    private static final Pattern TAB = Pattern.compile("^tab ([A-Za-z0-9_]{1,16}): ?(.*)$");
    private static final String HELP = String.join("\n",
            "lines:",
            "  join NAME | quit NAME | op NAME | deop NAME | perm NAME NODE | perm NAME -NODE",
            "  NAME: /command args   (a player's command)     NAME: text   (chat)",
            "  tab NAME: /partial line | use NAME [sneak] | hold NAME SLOT(0-8)",
            "  click NAME RAWSLOT [right] | close NAME | inv NAME | give NAME MATERIAL [n]",
            "  gamemode NAME MODE | wait N | stop | # comment | anything else: console command");

    private final StandInServer server;
    private boolean running = true;

    private Console(StandInServer server) { this.server = server; }

    public static void main(String[] args) throws InterruptedException {
        if (args.length != 1) {
            System.err.println("usage: java -jar bukkit-standin-1.0.jar PLUGIN.jar   (then type lines on stdin; 'help' lists them)");
            System.exit(2);
        }
        StandInServer server = StandInServer.start();
        server.setOut(line -> System.out.println(line));
        try {
            server.loadPluginJar(new File(args[0]));
        } catch (RuntimeException e) {
            System.out.println("[error] could not load " + args[0] + ": " + e);
            e.printStackTrace(System.out);
            System.exit(1);
        }
        new Console(server).run();
        System.exit(0);
    }

    private void run() throws InterruptedException {
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) lines.put(line);
            } catch (Exception e) {
                System.out.println("[error] reading stdin: " + e);
            } finally {
                lines.add(EOF_MARK);
            }
        }, "stdin-reader");
        reader.setDaemon(true);
        reader.start();
        long next = System.nanoTime();
        while (running) {
            String line = lines.poll();
            if (line != null) {
                if (line.equals(EOF_MARK)) {
                    stop();
                    break;
                }
                handleSafely(line);
            }
            if (!running) break;
            server.tick();
            next += 50_000_000L;
            long sleep = next - System.nanoTime();
            if (sleep > 0) TimeUnit.NANOSECONDS.sleep(sleep);
            else next = System.nanoTime();
        }
    }

    private void handleSafely(String line) {
        String trimmed = line.stripLeading();
        if (trimmed.isBlank() || trimmed.startsWith("#")) return;
        System.out.println("> " + trimmed);
        try {
            handle(trimmed.startsWith("tab ") ? trimmed : trimmed.stripTrailing());
        } catch (IllegalArgumentException | IllegalStateException t) {
            System.out.println("[error] " + t.getMessage());
        } catch (Throwable t) {
            System.out.println("[error] " + t);
            t.printStackTrace(System.out);
        }
    }

    private void stop() {
        System.out.println("[stop] disabling plug-ins");
        server.disablePlugins();
        running = false;
    }

    private StandInPlayer player(String name) {
        StandInPlayer p = server.getPlayerExact(name);
        if (p == null) throw new IllegalArgumentException("no online player " + name + " (use: join " + name + ")");
        return p;
    }

    private void handle(String line) {
        Matcher tab = TAB.matcher(line);
        if (tab.matches()) {
            List<String> s = server.tabComplete(player(tab.group(1)), tab.group(2));
            System.out.println("[tab] " + s);
            return;
        }
        String[] w = line.split("\\s+");
        String verb = w[0].toLowerCase(Locale.ROOT);
        switch (verb) {
            case "help" -> { System.out.println(HELP); return; }
            case "stop" -> { stop(); return; }
            case "join" -> { need(w, 2, "join NAME"); server.join(w[1]); return; }
            case "quit" -> { need(w, 2, "quit NAME"); server.quit(player(w[1])); return; }
            case "op", "deop" -> {
                need(w, 2, verb + " NAME");
                player(w[1]).setOp(verb.equals("op"));
                System.out.println("[" + verb + "] " + w[1]);
                return;
            }
            case "perm" -> {
                need(w, 3, "perm NAME NODE  or  perm NAME -NODE");
                boolean value = !w[2].startsWith("-");
                String node = value ? w[2] : w[2].substring(1);
                player(w[1]).setPermission(node, value);
                System.out.println("[perm] " + w[1] + " " + node + "=" + value);
                return;
            }
            case "use" -> {
                need(w, 2, "use NAME [sneak]");
                server.rightClick(player(w[1]), w.length > 2 && w[2].equalsIgnoreCase("sneak"));
                return;
            }
            case "hold" -> {
                need(w, 3, "hold NAME SLOT");
                player(w[1]).getInventory().setHeldItemSlot(Integer.parseInt(w[2]));
                System.out.println("[hold] " + w[1] + " slot " + w[2] + ": " + describe(player(w[1]).getInventory().getItem(Integer.parseInt(w[2]))));
                return;
            }
            case "click" -> {
                need(w, 3, "click NAME RAWSLOT [right]");
                var e = server.click(player(w[1]), Integer.parseInt(w[2]), w.length > 3 && w[3].equalsIgnoreCase("right"));
                if (e.isCancelled()) System.out.println("[click] cancelled by the plug-in");
                return;
            }
            case "close" -> { need(w, 2, "close NAME"); player(w[1]).closeInventory(); return; }
            case "inv" -> { need(w, 2, "inv NAME"); printInventory(player(w[1])); return; }
            case "give" -> {
                need(w, 3, "give NAME MATERIAL [n]");
                Material m = Material.matchMaterial(w[2]);
                if (m == null || m.isAir()) throw new IllegalArgumentException("unknown material " + w[2]);
                int n = w.length > 3 ? Integer.parseInt(w[3]) : 1;
                server.give(player(w[1]), m, n);
                System.out.println("[give] " + w[1] + " " + n + "x " + m);
                return;
            }
            case "gamemode" -> {
                need(w, 3, "gamemode NAME MODE");
                GameMode mode = GameMode.valueOf(w[2].toUpperCase(Locale.ROOT));
                player(w[1]).setGameMode(mode);
                System.out.println("[gamemode] " + w[1] + " " + mode);
                return;
            }
            case "wait" -> {
                int n = w.length > 1 ? Integer.parseInt(w[1]) : 1;
                server.tick(n);
                System.out.println("[wait] " + n + " ticks (now tick " + server.getCurrentTick() + ")");
                return;
            }
            default -> { }
        }
        Matcher says = SAYS.matcher(line);
        if (says.matches() && server.getPlayerExact(says.group(1)) != null) {
            StandInPlayer p = player(says.group(1));
            String text = says.group(2);
            if (text.startsWith("/")) server.dispatch(p, text.substring(1));
            else server.chat(p, text);
            return;
        }
        if (says.matches()) throw new IllegalArgumentException("no online player " + says.group(1));
        server.dispatch(server.getConsoleSender(), line.startsWith("/") ? line.substring(1) : line);
    }

    private static void need(String[] w, int n, String usage) {
        if (w.length < n) throw new IllegalArgumentException("usage: " + usage);
    }

    static String describe(ItemStack s) {
        return s == null || s.getType().isAir() || s.getAmount() <= 0 ? "empty" : StandInServer.plain(s.toString());
    }

    private void printInventory(StandInPlayer p) {
        InventoryView view = p.getOpenInventory();
        Inventory top = view.getTopInventory();
        StringBuilder b = new StringBuilder();
        b.append("[inv] ").append(p.getName()).append(" view \"").append(StandInServer.plain(view.getTitle())).append("\"");
        if (p.hasGuiOpen()) {
            b.append(" (").append(top.getSize()).append(" slots, raw 0-").append(top.getSize() - 1).append(")");
            for (int i = 0; i < top.getSize(); i++) {
                ItemStack s = top.getItem(i);
                if (s != null) b.append("\n    raw ").append(i).append(": ").append(describe(s));
            }
        } else {
            b.append(" (no GUI open)");
        }
        b.append("\n  player inventory (held slot ").append(p.getInventory().getHeldItemSlot()).append("):");
        for (int slot = 0; slot < 41; slot++) {
            ItemStack s = p.getInventory().getItem(slot);
            if (s == null) continue;
            b.append("\n    slot ").append(slot);
            int raw = rawOf(view, slot);
            if (raw >= 0) b.append(" (raw ").append(raw).append(")");
            b.append(": ").append(describe(s));
        }
        b.append("\n  cursor: ").append(describe(p.getItemOnCursor()));
        System.out.println(b);
    }

    private static int rawOf(InventoryView view, int playerSlot) {
        for (int raw = 0; raw < view.countSlots(); raw++) {
            if (view.getInventory(raw) == view.getBottomInventory() && view.convertSlot(raw) == playerSlot) return raw;
        }
        return -1;
    }
}
