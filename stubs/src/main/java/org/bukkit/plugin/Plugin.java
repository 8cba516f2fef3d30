// Stand-in for the Bukkit server API: in-memory, for building and trying the plug-in; not the real server.
package org.bukkit.plugin;

import java.io.File;
import java.io.InputStream;
import java.util.logging.Logger;
import org.bukkit.Server;
import org.bukkit.command.TabExecutor;

public interface Plugin extends TabExecutor {
    String getName();
    File getDataFolder();
    PluginDescriptionFile getDescription();
    InputStream getResource(String filename);
    void saveResource(String resourcePath, boolean replace);
    Server getServer();
    boolean isEnabled();
    void onEnable();
    void onDisable();
    void onLoad();
    Logger getLogger();
}
