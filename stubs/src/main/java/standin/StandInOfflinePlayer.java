// Stand-in for the Bukkit server API: in-memory, for building and trying the plug-in; not the real server.
package standin;

import java.util.UUID;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

/** A player who is not online: getPlayer() is null. */
public class StandInOfflinePlayer implements OfflinePlayer {
    private final String name;
    private final UUID uuid;
    private boolean op;

    StandInOfflinePlayer(String name, UUID uuid) {
        this.name = name;
        this.uuid = uuid;
    }

    @Override public String getName() { return name; }
    @Override public UUID getUniqueId() { return uuid; }
    @Override public boolean isOnline() { return false; }
    @Override public Player getPlayer() { return null; }
    @Override public boolean isOp() { return op; }
    @Override public void setOp(boolean value) { op = value; }
    @Override public boolean hasPlayedBefore() { return false; }
    @Override public String toString() { return "StandInOfflinePlayer{name=" + name + "}"; }
}
