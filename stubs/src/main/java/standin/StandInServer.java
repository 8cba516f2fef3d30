// Stand-in for the Bukkit server API: in-memory, for building and trying the plug-in; not the real server.
package standin;

import java.io.File;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The in-memory server behind {@link Bukkit}: loads plug-ins from a class loader, keeps online
 * players, runs the scheduler when ticked, dispatches commands and fires events. Everything it
 * does is recorded in lists for tests and printed through an optional line printer.
 */
public final class StandInServer implements Server {
    public static final String UNKNOWN_COMMAND = "Unknown command. Type \"/help\" for help.";
    public static final String NO_PERMISSION = ChatColor.RED + "I'm sorry, but you do not have permission to perform this command. "
            + "Please contact the server administrators if you believe that this is in error.";
    public static final String INTERNAL_ERROR = ChatColor.RED + "An internal error occurred while attempting to perform this command";

    private final Logger logger = Logger.getLogger("Minecraft");
    private final StandInConsoleSender console = new StandInConsoleSender(this);
    private final StandInScheduler scheduler = new StandInScheduler(this);
    private final StandInPluginManager pluginManager = new StandInPluginManager(this);
    private final StandInWorld world = new StandInWorld(this);
    private final Map<String, StandInPlayer> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> declaredPermissions = new HashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final List<String> consoleMessages = new ArrayList<>();
    private final List<String> broadcasts = new ArrayList<>();
    private final List<String> dispatched = new ArrayList<>();
    private final List<ItemStack> drops = new ArrayList<>();
    private final List<Throwable> errors = new ArrayList<>();
    private Consumer<String> out;
    private int joined;

    private StandInServer() {
        attachLogHandler(logger, "Server");
    }

    /** A new server, installed with Bukkit.setServer (replacing any earlier one). */
    public static StandInServer start() {
        StandInServer s = new StandInServer();
        Bukkit.setServer(s);
        return s;
    }

    // ---------------------------------------------------------------- output

    /** Where every event line is printed as it happens, colour codes removed (null: nowhere, the default). The recorded lists keep them. */
    public void setOut(Consumer<String> out) { this.out = out; }
    /** The text with colour codes removed. */
    public static String plain(String s) { return ChatColor.stripColor(s); }

    void emit(String line) {
        Consumer<String> o = out;
        if (o != null) o.accept(plain(line));
    }

    public List<String> getConsoleMessages() { return snapshot(consoleMessages); }
    public List<String> getBroadcasts() { return snapshot(broadcasts); }
    /** Each dispatched command line as "SENDERNAME: line". */
    public List<String> getDispatchedCommands() { return snapshot(dispatched); }
    /** Copies of every item dropped into the world. */
    public List<ItemStack> getDrops() { return Collections.unmodifiableList(new ArrayList<>(drops)); }
    /** Exceptions thrown by plug-in code that the server caught (event handlers, tasks, commands). */
    public List<Throwable> getErrors() { return Collections.unmodifiableList(new ArrayList<>(errors)); }

    /** Clears every recorded list, the players' messages included. */
    public void clearRecords() {
        consoleMessages.clear();
        broadcasts.clear();
        dispatched.clear();
        drops.clear();
        errors.clear();
        for (StandInPlayer p : players.values()) p.clearMessages();
    }

    private static List<String> snapshot(List<String> l) { return Collections.unmodifiableList(new ArrayList<>(l)); }

    void consoleMessage(String message, boolean print) {
        consoleMessages.add(message);
        if (print) emit("[console] " + message);
    }

    void recordSound(StandInPlayer p, Sound sound) {
        emit("[sound] " + p.getName() + " " + (sound == null ? "null" : sound.name()));
    }

    void recordDrop(Location at, ItemStack item) {
        drops.add(item);
        String where = null;
        for (StandInPlayer p : players.values()) if (p.getLocation().equals(at)) where = p.getName();
        if (where == null) where = "at " + at.getX() + "," + at.getY() + "," + at.getZ();
        emit("[drop] " + where + " " + item);
    }

    /** Records a caught exception and logs it with its stack trace. */
    public void reportError(String context, Throwable t) {
        errors.add(t);
        logger.log(Level.SEVERE, context, t);
    }

    private void attachLogHandler(Logger target, String label) {
        for (Handler h : target.getHandlers()) if (h instanceof LineHandler) target.removeHandler(h);
        target.setUseParentHandlers(false);
        target.addHandler(new LineHandler(this, label));
    }

    private static final class LineHandler extends Handler {
        private final StandInServer server;
        private final String label;

        LineHandler(StandInServer server, String label) {
            this.server = server;
            this.label = label;
        }

        @Override
        public void publish(LogRecord r) {
            String msg = r.getMessage();
            if (r.getParameters() != null && msg != null) {
                try { msg = java.text.MessageFormat.format(msg, r.getParameters()); } catch (IllegalArgumentException ignored) { }
            }
            String line = "[" + r.getLevel().getName() + "] [" + label + "] " + msg;
            if (r.getThrown() != null) {
                StringWriter sw = new StringWriter();
                r.getThrown().printStackTrace(new PrintWriter(sw));
                line = line + System.lineSeparator() + sw.toString().stripTrailing();
            }
            if (server.out != null) server.emit("[log] " + line);
            else if (r.getLevel().intValue() >= Level.WARNING.intValue()) System.err.println(plain(line));
        }

        @Override public void flush() {}
        @Override public void close() {}
    }

    // ---------------------------------------------------------------- plug-ins

    /**
     * Loads plugin.yml from {@code loader.getResource("plugin.yml")}, creates its main class through
     * {@code loader}, registers its commands and permissions, then calls onEnable.
     * If onEnable throws, the plug-in is disabled and an IllegalStateException is thrown.
     */
    public JavaPlugin loadPlugin(ClassLoader loader, File dataFolder) {
        PluginDescriptionFile desc;
        URL url = loader.getResource("plugin.yml");
        if (url == null) throw new IllegalArgumentException("No plugin.yml visible to " + loader);
        try (InputStream in = url.openStream()) {
            desc = new PluginDescriptionFile(in);
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("Invalid plugin.yml: " + e.getMessage(), e);
        } catch (java.io.IOException e) {
            throw new IllegalArgumentException("Cannot read plugin.yml", e);
        }
        JavaPlugin plugin;
        try {
            Class<? extends JavaPlugin> main = Class.forName(desc.getMain(), true, loader).asSubclass(JavaPlugin.class);
            plugin = main.getDeclaredConstructor().newInstance();
        } catch (ClassCastException e) {
            throw new IllegalArgumentException("main class " + desc.getMain() + " does not extend JavaPlugin", e);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create main class " + desc.getMain(), e);
        }
        Logger pluginLogger = Logger.getLogger(desc.getName());
        attachLogHandler(pluginLogger, desc.getName());
        try {
            Method init = JavaPlugin.class.getDeclaredMethod("init", Server.class, PluginDescriptionFile.class, File.class, Logger.class);
            init.setAccessible(true);
            init.invoke(plugin, this, desc, dataFolder, pluginLogger);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        plugins.add(plugin);
        registerCommands(plugin, desc);
        for (Map.Entry<String, Map<String, Object>> e : desc.getRawPermissions().entrySet()) {
            declaredPermissions.put(e.getKey().toLowerCase(Locale.ROOT), e.getValue());
        }
        logger.info("Loading " + desc.getFullName());
        try {
            logger.info("Enabling " + desc.getFullName());
            // On the server, an exception in onEnable is logged with this same message and loading
            // carries on. Here the failed plug-in is disabled and the exception is thrown on to
            // the caller of loadPlugin.
            setEnabled(plugin, true);
            plugin.onEnable();
        } catch (Throwable t) {
            reportError("Error occurred while enabling " + desc.getFullName() + " (Is it up to date?)", t);
            disablePlugin(plugin);
            throw new IllegalStateException("Error occurred while enabling " + desc.getFullName(), t);
        }
        return plugin;
    }

    /**
     * Loads a plug-in jar through a URLClassLoader (parent: this class's loader) with the data folder
     * plugins/NAME/ under the current directory.
     */
    public JavaPlugin loadPluginJar(File jar) {
        if (!jar.isFile()) throw new IllegalArgumentException("No such jar: " + jar);
        URLClassLoader loader;
        String name;
        try {
            loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, StandInServer.class.getClassLoader());
            URL url = loader.findResource("plugin.yml");
            if (url == null) throw new IllegalArgumentException("Jar does not contain plugin.yml: " + jar);
            try (InputStream in = url.openStream()) {
                name = new PluginDescriptionFile(in).getName();
            } catch (IllegalArgumentException e) {
                throw new IllegalArgumentException("Cannot load " + jar + ": " + e.getMessage(), e);
            }
        } catch (java.io.IOException e) {
            throw new IllegalArgumentException("Cannot load " + jar + ": " + e.getMessage(), e);
        }
        return loadPlugin(loader, new File("plugins", name).getAbsoluteFile());
    }

    private static void setEnabled(JavaPlugin plugin, boolean enabled) {
        try {
            Method m = JavaPlugin.class.getDeclaredMethod("setEnabledState", boolean.class);
            m.setAccessible(true);
            m.invoke(plugin, enabled);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private void registerCommands(JavaPlugin plugin, PluginDescriptionFile desc) {
        for (Map.Entry<String, Map<String, Object>> e : desc.getCommands().entrySet()) {
            String name = e.getKey();
            Map<String, Object> data = e.getValue();
            PluginCommand cmd;
            try {
                Constructor<PluginCommand> c = PluginCommand.class.getDeclaredConstructor(String.class, Plugin.class);
                c.setAccessible(true);
                cmd = c.newInstance(name, plugin);
            } catch (ReflectiveOperationException ex) {
                throw new IllegalStateException(ex);
            }
            if (data.get("usage") != null) cmd.setUsage(String.valueOf(data.get("usage")));
            List<String> aliases = new ArrayList<>();
            Object a = data.get("aliases");
            if (a instanceof List<?> l) for (Object o : l) aliases.add(String.valueOf(o));
            else if (a != null) aliases.add(String.valueOf(a));
            String prefix = desc.getName().toLowerCase(Locale.ROOT) + ":";
            commands.putIfAbsent(name.toLowerCase(Locale.ROOT), cmd);
            commands.put(prefix + name.toLowerCase(Locale.ROOT), cmd);
            for (String alias : aliases) {
                commands.putIfAbsent(alias.toLowerCase(Locale.ROOT), cmd);
                commands.put(prefix + alias.toLowerCase(Locale.ROOT), cmd);
            }
        }
    }

    /** onDisable of every enabled plug-in, newest first; their tasks and listeners are dropped. */
    public void disablePlugins() {
        List<JavaPlugin> reversed = new ArrayList<>(plugins);
        Collections.reverse(reversed);
        for (JavaPlugin p : reversed) disablePlugin(p);
    }

    private void disablePlugin(JavaPlugin jp) {
        if (!jp.isEnabled()) return;
        logger.info("Disabling " + jp.getDescription().getFullName());
        setEnabled(jp, false);
        try {
            jp.onDisable();
        } catch (Throwable t) {
            reportError("Error occurred while disabling " + jp.getDescription().getFullName(), t);
        }
        scheduler.cancelTasks(jp);
        pluginManager.unregisterAll(jp);
    }

    // ---------------------------------------------------------------- players

    /**
     * A new online player: UUID = UUID.nameUUIDFromBytes("OfflinePlayer:" + name) (the offline-mode
     * UUID), survival, empty inventory, not op.
     */
    public StandInPlayer join(String name) {
        String key = name.toLowerCase(Locale.ROOT);
        if (players.containsKey(key)) throw new IllegalStateException(name + " is already online");
        Location at = new Location(world, 0.5 + 16 * joined++, 64, 0.5);
        StandInPlayer p = new StandInPlayer(this, name, offlineUuid(name), at);
        // No login or PlayerJoinEvent is fired for the new player, unlike on the server, so
        // listeners only learn of the player through later events.
        players.put(key, p);
        emit("[join] " + name);
        return p;
    }

    /** Closes the player's GUI and takes the player offline. */
    public void quit(StandInPlayer p) {
        p.closeInventory();
        // No PlayerQuitEvent is fired, unlike on the server. The InventoryCloseEvent from
        // closeInventory above, if a GUI was open, is the only event a leaving player causes.
        players.remove(p.getName().toLowerCase(Locale.ROOT));
        p.setOffline();
        emit("[quit] " + p.getName());
    }

    static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** The online player with this exact name (any case). */
    public StandInPlayer getPlayerExact(String name) { return players.get(name.toLowerCase(Locale.ROOT)); }

    @Override public Collection<StandInPlayer> getOnlinePlayers() { return Collections.unmodifiableList(new ArrayList<>(players.values())); }

    @Override
    public OfflinePlayer getOfflinePlayer(String name) {
        StandInPlayer p = getPlayerExact(name);
        // For a name that is not online, this returns a StandInOfflinePlayer that keeps neither
        // the name nor a UUID. The server's offline player carries both, the UUID being the
        // offline-mode one from offlineUuid.
        return p != null ? p : new StandInOfflinePlayer();
    }

    // ---------------------------------------------------------------- permissions

    boolean hasPermission(StandInPlayer p, String node) {
        String n = node.toLowerCase(Locale.ROOT);
        Map<String, Boolean> effective = new HashMap<>();
        for (Map.Entry<String, Map<String, Object>> e : declaredPermissions.entrySet()) {
            if (defaultGrants(e.getValue().get("default"), p.isOp())) apply(e.getKey(), true, effective, new LinkedHashSet<>());
        }
        for (Map.Entry<String, Boolean> e : p.explicitPermissions().entrySet()) apply(e.getKey(), e.getValue(), effective, new LinkedHashSet<>());
        Boolean v = effective.get(n);
        if (v != null) return v;
        if (declaredPermissions.containsKey(n)) return false;
        return p.isOp();
    }

    private void apply(String node, boolean value, Map<String, Boolean> effective, Set<String> seen) {
        if (!seen.add(node)) return;
        effective.put(node, value);
        Map<String, Object> decl = declaredPermissions.get(node);
        if (decl != null && decl.get("children") instanceof Map<?, ?> children) {
            for (Map.Entry<?, ?> c : children.entrySet()) {
                boolean childValue = !(c.getValue() instanceof Boolean b) || b;
                apply(String.valueOf(c.getKey()).toLowerCase(Locale.ROOT), value == childValue, effective, seen);
            }
        }
    }

    private static boolean defaultGrants(Object def, boolean op) {
        String d = def == null ? "op" : String.valueOf(def).toLowerCase(Locale.ROOT).replaceAll("[^a-z!]", "");
        return switch (d) {
            case "true" -> true;
            case "false" -> false;
            case "!op", "notop", "!operator", "notoperator", "!admin", "notadmin" -> !op;
            default -> op;
        };
    }

    // ---------------------------------------------------------------- commands

    @Override public boolean dispatchCommand(CommandSender sender, String commandLine) { return dispatch(sender, commandLine); }

    /**
     * Runs a command line (without the leading '/') as the sender, like Bukkit.dispatchCommand: plug-in
     * commands and aliases first, then the built-ins "say" and "give". Returns false for an unknown
     * command, after sending the sender UNKNOWN_COMMAND. Command permissions are not checked.
     */
    public boolean dispatch(CommandSender sender, String commandLine) {
        dispatched.add(sender.getName() + ": " + commandLine);
        emit("[dispatch] " + sender.getName() + ": " + commandLine);
        String[] parts = commandLine.split(" ");
        if (parts.length == 0 || parts[0].isEmpty()) {
            sender.sendMessage(UNKNOWN_COMMAND);
            return false;
        }
        String label = parts[0].toLowerCase(Locale.ROOT);
        String[] args = Arrays.copyOfRange(parts, 1, parts.length);
        PluginCommand cmd = commands.get(label);
        if (cmd != null) {
            try {
                cmd.execute(sender, label, args);
            } catch (Throwable t) {
                reportError("Command exception: /" + commandLine, t);
                sender.sendMessage(INTERNAL_ERROR);
            }
            return true;
        }
        if (label.equals("say") || label.equals("give")) {
            if (sender instanceof Player && !sender.isOp()) {
                sender.sendMessage(NO_PERMISSION);
            } else if (label.equals("say")) {
                builtinSay(sender, args);
            } else {
                builtinGive(sender, args);
            }
            return true;
        }
        sender.sendMessage(UNKNOWN_COMMAND);
        return false;
    }

    private void builtinSay(CommandSender sender, String[] args) {
        if (args.length == 0) {
            sender.sendMessage(ChatColor.RED + "Usage: /say <message ...>");
            return;
        }
        String who = sender instanceof Player ? sender.getName() : "Server";
        broadcastMessage("[" + who + "] " + String.join(" ", args));
    }

    private void builtinGive(CommandSender sender, String[] args) {
        if (args.length < 2) {
            sender.sendMessage(ChatColor.RED + "Usage: /give <player> <material> [amount]");
            return;
        }
        StandInPlayer target = getPlayerExact(args[0]);
        if (target == null) {
            sender.sendMessage(ChatColor.RED + "No player was found");
            return;
        }
        Material m = Material.matchMaterial(args[1]);
        if (m == null || m.isAir()) {
            sender.sendMessage(ChatColor.RED + "Unknown item '" + args[1] + "'");
            return;
        }
        int amount = 1;
        if (args.length > 2) {
            try {
                // Vanilla /give refuses an amount below 1. Here any int is accepted: zero or a
                // negative amount makes give add nothing, yet the sender is still told the items
                // were given.
                amount = Integer.parseInt(args[2]);
            } catch (NumberFormatException e) {
                sender.sendMessage(ChatColor.RED + "Invalid integer '" + args[2] + "'");
                return;
            }
        }
        give(target, m, amount);
        sender.sendMessage("Gave " + amount + " [" + m.name() + "] to " + target.getName());
    }

    /** Adds amount x material to the player's inventory in max-size stacks; what does not fit is dropped. */
    public void give(StandInPlayer p, Material m, int amount) {
        int left = amount;
        while (left > 0) {
            ItemStack stack = new ItemStack(m, Math.min(left, m.getMaxStackSize()));
            left -= stack.getAmount();
            for (ItemStack over : p.getInventory().addItem(stack).values()) world.dropItemNaturally(p.getLocation(), over);
        }
    }

    /**
     * Tab completion of a partial command line (leading '/' optional). The line is split on single
     * spaces keeping a trailing empty argument ("bundle " gives args [""]). A first word alone is
     * completed against command names. A completer returning null gives an empty list.
     */
    public List<String> tabComplete(CommandSender sender, String partialLine) {
        String line = partialLine.startsWith("/") ? partialLine.substring(1) : partialLine;
        String[] parts = line.split(" ", -1);
        if (parts.length == 1) {
            List<String> names = new ArrayList<>();
            for (String k : commands.keySet()) if (!k.contains(":") && k.startsWith(parts[0].toLowerCase(Locale.ROOT))) names.add(k);
            Collections.sort(names);
            return names;
        }
        String label = parts[0].toLowerCase(Locale.ROOT);
        PluginCommand cmd = commands.get(label);
        if (cmd == null) return new ArrayList<>();
        try {
            List<String> result = cmd.tabComplete(sender, label, Arrays.copyOfRange(parts, 1, parts.length));
            return result == null ? new ArrayList<>() : new ArrayList<>(result);
        } catch (Throwable t) {
            reportError("Exception when " + sender.getName() + " attempted to tab complete " + partialLine, t);
            return new ArrayList<>();
        }
    }

    @Override
    public PluginCommand getPluginCommand(String name) { return commands.get(name.toLowerCase(Locale.ROOT)); }

    // ---------------------------------------------------------------- player actions

    /** Sets sneaking, fires PlayerInteractEvent(RIGHT_CLICK_AIR, HAND, held stack or null), unsets sneaking. */
    public PlayerInteractEvent rightClick(StandInPlayer p, boolean sneak) {
        p.setSneaking(sneak);
        try {
            ItemStack held = p.getInventory().getItem(p.getInventory().getHeldItemSlot());
            emit("[use] " + p.getName() + (sneak ? " (sneaking) " : " ") + (held == null ? "empty hand" : held.toString()));
            PlayerInteractEvent event = new PlayerInteractEvent(p, Action.RIGHT_CLICK_AIR, held, EquipmentSlot.HAND);
            pluginManager.callEvent(event);
            return event;
        } finally {
            p.setSneaking(false);
        }
    }

    /**
     * Fires InventoryClickEvent for a raw slot of the player's open view (InventoryView.OUTSIDE for
     * outside the window). If not cancelled: similar cursor and slot stacks merge on a left click,
     * otherwise cursor and slot swap; outside, the cursor is dropped.
     */
    public InventoryClickEvent click(StandInPlayer p, int rawSlot, boolean right) {
        InventoryView view = p.getOpenInventory();
        if (rawSlot != InventoryView.OUTSIDE && (rawSlot < 0 || rawSlot >= view.countSlots())) {
            throw new IllegalArgumentException("Raw slot " + rawSlot + " is outside the view (0.." + (view.countSlots() - 1) + ")");
        }
        emit("[click] " + p.getName() + " " + (right ? "right" : "left") + " raw slot " + rawSlot + " of \"" + view.getTitle() + "\"");
        InventoryClickEvent event = new InventoryClickEvent(view, rawSlot, right ? ClickType.RIGHT : ClickType.LEFT);
        pluginManager.callEvent(event);
        if (event.isCancelled()) return event;
        ItemStack cursor = p.getItemOnCursor();
        boolean cursorEmpty = StandInInventory.empty(cursor);
        if (rawSlot == InventoryView.OUTSIDE) {
            if (!cursorEmpty) {
                p.setItemOnCursor(null);
                // The whole cursor stack is dropped even on a right click. In vanilla, a right
                // click outside the window drops only one item and keeps the rest on the cursor.
                world.dropItemNaturally(p.getLocation(), cursor);
            }
            return event;
        }
        ItemStack slot = view.getItem(rawSlot);
        if (!right && !cursorEmpty && slot != null && slot.isSimilar(cursor)) {
            int move = Math.min(cursor.getAmount(), slot.getMaxStackSize() - slot.getAmount());
            if (move > 0) {
                slot.setAmount(slot.getAmount() + move);
                cursor.setAmount(cursor.getAmount() - move);
                p.setItemOnCursor(cursor);
                return event;
            }
        }
        // A right click always swaps the whole cursor and slot stacks here. In vanilla, a right
        // click with an empty cursor picks up half the slot's stack, and with a stack on the
        // cursor it places a single item into an empty or similar slot.
        view.setItem(rawSlot, cursorEmpty ? null : cursor);
        p.setItemOnCursor(slot);
        return event;
    }

    /** Fires AsyncPlayerChatEvent (on this thread); if not cancelled, broadcasts "<NAME> text". */
    public AsyncPlayerChatEvent chat(StandInPlayer p, String text) {
        emit("[chat] " + p.getName() + ": " + text);
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(p, text);
        pluginManager.callEvent(event);
        // Only getMessage() is read back from the event, and the line goes to every online player
        // and the console. The server also applies the event's format and sends the line only to
        // the event's recipients.
        if (!event.isCancelled()) broadcastMessage("<" + p.getName() + "> " + event.getMessage());
        return event;
    }

    // ---------------------------------------------------------------- ticking

    public void tick() { scheduler.tick(); }

    public void tick(int n) { for (int i = 0; i < n; i++) scheduler.tick(); }

    public long getCurrentTick() { return scheduler.getCurrentTick(); }

    // ---------------------------------------------------------------- Server

    @Override
    public int broadcastMessage(String message) {
        broadcasts.add(message);
        emit("[broadcast] " + message);
        for (StandInPlayer p : players.values()) p.receive(message);
        consoleMessage(message, false);
        return players.size();
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        if (size < 9 || size > 54 || size % 9 != 0) {
            throw new IllegalArgumentException("Chests must have a size that is a multiple of 9 between 9 and 54 slots (got " + size + ")");
        }
        return new StandInInventory(owner, size, title);
    }

    @Override public Logger getLogger() { return logger; }
    @Override public StandInPluginManager getPluginManager() { return pluginManager; }
    @Override public StandInScheduler getScheduler() { return scheduler; }
    @Override public StandInConsoleSender getConsoleSender() { return console; }
}
