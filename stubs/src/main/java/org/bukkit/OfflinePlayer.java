// Stand-in for the Bukkit server API: in-memory, for building and trying the plug-in; not the real server.
package org.bukkit;

import java.util.UUID;
import org.bukkit.entity.Player;

public interface OfflinePlayer {
    String getName();
    UUID getUniqueId();
    boolean isOnline();
    Player getPlayer();
    boolean isOp();
    void setOp(boolean op);
    boolean hasPlayedBefore();
}
