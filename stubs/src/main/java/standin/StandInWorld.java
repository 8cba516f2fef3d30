// Stand-in for the Bukkit server API: in-memory, for building and trying the plug-in; not the real server.
package standin;

import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

/** The one world; dropped items are recorded by the server. */
public class StandInWorld implements World {
    private final StandInServer server;

    StandInWorld(StandInServer server) { this.server = server; }

    /**
     * Records the drop at the exact location given, unlike Bukkit, which spawns it slightly offset
     * at random.
     */
    @Override
    public Item dropItemNaturally(Location location, ItemStack item) {
        if (item == null || item.getType().isAir()) throw new IllegalArgumentException("Cannot drop air");
        ItemStack copy = item.clone();
        server.recordDrop(location, copy);
        return new DroppedItem(location.clone());
    }

    /** An item lying in the world. */
    public final class DroppedItem implements Item {
        private final UUID uuid = UUID.randomUUID();
        private final Location location;

        DroppedItem(Location location) { this.location = location; }

        @Override public UUID getUniqueId() { return uuid; }
        @Override public Location getLocation() { return location.clone(); }
        @Override public World getWorld() { return StandInWorld.this; }
        @Override public void sendMessage(String message) {}
        @Override public String getName() { return "Item"; }
        @Override public boolean hasPermission(String node) { return false; }
        @Override public boolean isOp() { return false; }
    }
}
