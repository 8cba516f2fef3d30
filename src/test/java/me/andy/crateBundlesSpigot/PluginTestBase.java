package me.andy.crateBundlesSpigot;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import me.andy.crateBundlesSpigot.config.BundleTypeConfig;
import me.andy.crateBundlesSpigot.config.ConfigManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInPlayer;
import standin.StandInServer;

/**
 * Starts the stand-in server with the plug-in enabled from the test class path, on a fresh data
 * folder, as a server would load it from its jar.
 */
public abstract class PluginTestBase {
    /**
     * JUnit makes a new folder for each test, so every test starts without cratebundles.yml.
     */
    @TempDir
    protected File dataFolder;
    protected StandInServer server;
    protected CrateBundlesSpigot plugin;

    @BeforeEach
    void startServer() {
        server = StandInServer.start();
        // Fails at setup with a ClassCastException if the loaded main class is not
        // CrateBundlesSpigot.
        plugin = (CrateBundlesSpigot) server.loadPlugin(getClass().getClassLoader(), dataFolder);
    }

    @AfterEach
    void stopServer() {
        server.disablePlugins();
    }

    protected StandInPlayer op(String name) {
        StandInPlayer player = server.join(name);
        player.setOp(true);
        return player;
    }

    /** Runs a line as the named sender would type it, without the leading '/'. */
    protected void run(StandInPlayer player, String commandLine) {
        server.dispatch(player, commandLine);
    }

    /** The player's messages with colour codes removed. */
    protected List<String> plainMessages(StandInPlayer player) {
        return player.getMessages().stream().map(StandInServer::plain).collect(Collectors.toList());
    }

    protected String configFile() throws IOException {
        return Files.readString(new File(dataFolder, "cratebundles.yml").toPath());
    }

    protected BundleTypeConfig bundle(String key) {
        // Tests change fields of this object directly, and those changes apply to the next bundle
        // open or give.
        return ConfigManager.getConfig().bundleTypes.get(key);
    }
}
