// Stand-in for the Bukkit server API: in-memory, for building and trying the plug-in; not the real server.
package org.bukkit;

import org.bukkit.entity.Player;

public interface OfflinePlayer {
    boolean isOnline();
    Player getPlayer();
}
