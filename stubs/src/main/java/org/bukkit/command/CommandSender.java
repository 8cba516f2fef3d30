// Stand-in for the Bukkit server API: in-memory, for building and trying the plug-in; not the real server.
package org.bukkit.command;

import org.bukkit.Server;

public interface CommandSender {
    void sendMessage(String message);
    void sendMessage(String... messages);
    String getName();
    boolean hasPermission(String name);
    boolean isOp();
    void setOp(boolean value);
    Server getServer();
}
