package me.andy.crateBundlesSpigot;

import me.andy.crateBundlesSpigot.command.BundleCommandExecutor;
import me.andy.crateBundlesSpigot.config.ConfigManager;
import me.andy.crateBundlesSpigot.gui.SessionManager;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The plugin's entry point: loads the config files, registers /bundle and the listener, and drives
 * the crate opening animations once per tick.
 */
public class CrateBundlesSpigot extends JavaPlugin {
    private static CrateBundlesSpigot instance;
    private SessionManager sessionManager;

    public static CrateBundlesSpigot getInstance() {
        return instance;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    @Override
    public void onEnable() {
        // Set first: SpigotUtils builds every item tag key through getInstance.
        instance = this;
        // The messages must be loaded first: SessionManager reads them when it is built.
        ConfigManager.initialize(this);
        sessionManager = new SessionManager(this);

        BundleCommandExecutor commandExecutor = new BundleCommandExecutor(this);
        PluginCommand bundleCommand = getCommand("bundle");
        // getCommand gives null when "bundle" is not declared for the plugin. The command is then
        // skipped instead of failing startup.
        if (bundleCommand != null) {
            bundleCommand.setExecutor(commandExecutor);
            bundleCommand.setTabCompleter(commandExecutor);
        }
        getServer().getPluginManager().registerEvents(new BundleListener(this), this);
        // A delay and period of 1 run the tick from the next tick on, every tick.
        getServer().getScheduler().runTaskTimer(this, sessionManager::tickAllSessions, 1L, 1L);
    }

    @Override
    public void onDisable() {
        // Null when onEnable stopped before the manager was built.
        if (sessionManager != null) {
            sessionManager.forceCloseAllSessions();
        }
    }
}
