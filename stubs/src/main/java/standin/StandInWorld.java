// Stand-in for the Bukkit server API: in-memory, for building and trying the plug-in; not the real server.
package standin;

import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

/** The one world; dropped items are recorded by the server. */
public class StandInWorld implements World {
    private final StandInServer server;
    private final String name;

    StandInWorld(StandInServer server, String name) {
        this.server = server;
        this.name = name;
    }

    @Override public String getName() { return name; }
    @Override public Location getSpawnLocation() { return new Location(this, 0.5, 64, 0.5); }
    @Override public Item dropItemNaturally(Location location, ItemStack item) { return dropItem(location, item); }

    @Override
    public Item dropItem(Location location, ItemStack item) {
        if (item == null || item.getType().isAir()) throw new IllegalArgumentException("Cannot drop air");
        ItemStack copy = item.clone();
        server.recordDrop(location, copy);
        return new DroppedItem(copy, location.clone());
    }

    @Override public String toString() { return "World{" + name + "}"; }

    /** An item lying in the world. */
    public final class DroppedItem implements Item {
        private final UUID uuid = UUID.randomUUID();
        private ItemStack stack;
        private final Location location;

        DroppedItem(ItemStack stack, Location location) {
            this.stack = stack;
            this.location = location;
        }

        @Override public ItemStack getItemStack() { return stack; }
        @Override public void setItemStack(ItemStack s) { stack = s; }
        @Override public UUID getUniqueId() { return uuid; }
        @Override public Location getLocation() { return location.clone(); }
        @Override public World getWorld() { return StandInWorld.this; }
        @Override public void sendMessage(String message) {}
        @Override public void sendMessage(String... messages) {}
        @Override public String getName() { return "Item"; }
        @Override public boolean hasPermission(String node) { return false; }
        @Override public boolean isOp() { return false; }
        @Override public void setOp(boolean value) {}
        @Override public Server getServer() { return server; }
    }
}
