// Stand-in for the Bukkit server API: in-memory, for building and trying the plug-in; not the real server.
package standin;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

/** A player who is not online: getPlayer() is null. */
public class StandInOfflinePlayer implements OfflinePlayer {
    @Override public boolean isOnline() { return false; }
    @Override public Player getPlayer() { return null; }
}
