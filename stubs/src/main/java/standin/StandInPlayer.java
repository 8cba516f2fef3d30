// Stand-in for the Bukkit server API: in-memory, for building and trying the plug-in; not the real server.
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/** An online player: records every message it gets. */
public class StandInPlayer implements Player {
    private final StandInServer server;
    private final String name;
    private final UUID uuid;
    private final StandInPlayerInventory inventory;
    private final StandInInventory craftingGrid;
    private final Location location;
    private final Map<String, Boolean> permissions = new LinkedHashMap<>();
    private final List<String> messages = new ArrayList<>();
    private StandInView view;
    private ItemStack cursor;
    private GameMode gameMode = GameMode.SURVIVAL;
    private boolean op;
    private boolean sneaking;
    private boolean online = true;
    private boolean closing;

    StandInPlayer(StandInServer server, String name, UUID uuid, Location location) {
        this.server = server;
        this.name = name;
        this.uuid = uuid;
        this.location = location;
        this.inventory = new StandInPlayerInventory(this);
        this.craftingGrid = new StandInInventory(this, 5, "Crafting");
        this.view = new StandInView(this, craftingGrid, true);
    }

    // ---- test helpers ----

    /** Every message sent to this player (broadcasts included), raw with colour codes, in order. */
    public List<String> getMessages() { return Collections.unmodifiableList(new ArrayList<>(messages)); }
    public void clearMessages() { messages.clear(); }
    /** Grants (true) or denies (false) a permission node explicitly; this beats plugin.yml defaults. */
    public void setPermission(String node, boolean value) { permissions.put(node.toLowerCase(Locale.ROOT), value); }
    Map<String, Boolean> explicitPermissions() { return permissions; }
    /** True while a GUI (anything but the player's own inventory) is open. */
    public boolean hasGuiOpen() { return !view.isPlayerOwnView(); }
    public void setOp(boolean value) { op = value; }
    public ItemStack getItemOnCursor() { return cursor == null ? new ItemStack(org.bukkit.Material.AIR, 0) : cursor; }
    public void setItemOnCursor(ItemStack item) { cursor = StandInInventory.empty(item) ? null : item; }
    public void setGameMode(GameMode mode) { gameMode = mode; }
    public void setSneaking(boolean sneak) { sneaking = sneak; }

    void receive(String message) { messages.add(message); }
    void setOffline() { online = false; }

    // ---- CommandSender ----

    @Override
    public void sendMessage(String message) {
        if (message == null) return;
        messages.add(message);
        server.emit("[to " + name + "] " + message);
    }

    @Override public String getName() { return name; }
    @Override public boolean hasPermission(String node) { return server.hasPermission(this, node); }
    @Override public boolean isOp() { return op; }

    // ---- Entity / OfflinePlayer ----

    @Override public UUID getUniqueId() { return uuid; }
    @Override public Location getLocation() { return location.clone(); }
    @Override public World getWorld() { return location.getWorld(); }
    @Override public boolean isOnline() { return online; }
    @Override public Player getPlayer() { return online ? this : null; }

    // ---- HumanEntity ----

    @Override public PlayerInventory getInventory() { return inventory; }
    @Override public InventoryView getOpenInventory() { return view; }
    @Override public GameMode getGameMode() { return gameMode; }

    @Override
    public InventoryView openInventory(Inventory inv) {
        if (inv == null) throw new IllegalArgumentException("Inventory cannot be null");
        if (inv == inventory || inv == craftingGrid) {
            closeInventory();
            return view;
        }
        if (hasGuiOpen()) closeInventory();
        // Unlike the server, no InventoryOpenEvent is fired before the new view replaces the old
        // one, so a handler can neither see the opening nor cancel it.
        view = new StandInView(this, inv, false);
        server.emit("[open] " + name + " \"" + view.getTitle() + "\" (" + inv.getSize() + " slots)");
        return view;
    }

    @Override
    public void closeInventory() {
        if (!hasGuiOpen() || closing) return;
        StandInView old = view;
        closing = true;
        try {
            server.getPluginManager().callEvent(new InventoryCloseEvent(old));
        } finally {
            closing = false;
        }
        if (view == old) view = new StandInView(this, craftingGrid, true);
        server.emit("[close] " + name + " \"" + old.getTitle() + "\"");
        returnCursor();
    }

    private void returnCursor() {
        if (cursor == null) return;
        ItemStack c = cursor;
        cursor = null;
        for (ItemStack left : inventory.addItem(c).values()) getWorld().dropItemNaturally(getLocation(), left);
    }

    // ---- Player ----

    @Override public void playSound(Location loc, Sound sound, float volume, float pitch) { server.recordSound(this, sound); }
    @Override public boolean isSneaking() { return sneaking; }
}
