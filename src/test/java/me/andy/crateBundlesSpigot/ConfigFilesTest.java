/*
 * Checks how the plugin writes its two YAML files, cratebundles.yml and messages.yml, on first
 * enable and how the console command "bundle reload" reads them back. Each test edits files in the
 * data folder that PluginTestBase provides, then triggers a reload. It then checks both the
 * in-memory config from ConfigManager and what is left on disk. The cases are: the default
 * contents, a shortened rarity tier list restored to twenty and rewritten, keys missing from a
 * file keeping their defaults, and an unparsable value making the reload report failure without
 * touching the file.
 */
package me.andy.crateBundlesSpigot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.andy.crateBundlesSpigot.config.ConfigManager;
import me.andy.crateBundlesSpigot.config.MessagesConfig;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;
import standin.StandInServer;

class ConfigFilesTest extends PluginTestBase {
    /**
     * Resolves a file name inside the plugin's data folder.
     */
    private File file(String name) {
        return new File(dataFolder, name);
    }

    /**
     * Requires the console to have received exactly the one success line, so any other line
     * printed during the reload also fails the test.
     */
    private void reloadFromConsole() {
        server.dispatch(server.getConsoleSender(), "bundle reload");
        assertEquals(List.of("CrateBundles configuration reloaded."),
                server.getConsoleMessages().stream().map(StandInServer::plain).toList());
    }

    @Test
    void firstEnableWritesBothFilesWithDefaults() throws IOException {
        YamlConfiguration config = YamlConfiguration.loadConfiguration(file("cratebundles.yml"));
        assertEquals(List.of("rare_bundle", "vote_bundle", "example_starter"),
                new ArrayList<>(config.getConfigurationSection("bundleTypes").getKeys(false)));
        assertEquals(20, config.getList("rarityTiers").size());

        YamlConfiguration messages = YamlConfiguration.loadConfiguration(file("messages.yml"));
        // Collects every public instance field of MessagesConfig whose name has no string under
        // the same key in messages.yml; static fields are skipped. An empty result means every
        // message key was written.
        List<String> missing = Arrays.stream(MessagesConfig.class.getFields())
                .filter(f -> !Modifier.isStatic(f.getModifiers()))
                .map(Field::getName)
                .filter(name -> messages.getString(name) == null)
                .toList();
        assertEquals(List.of(), missing);
    }

    @Test
    void nineteenRarityTiersAreResetToTwentyAndSaved() throws IOException {
        YamlConfiguration config = YamlConfiguration.loadConfiguration(file("cratebundles.yml"));
        List<?> tiers = new ArrayList<>(config.getList("rarityTiers"));
        // Drops the last tier so the saved list holds nineteen, and the next assertion confirms
        // the save really shortened the file before the reload runs.
        tiers.remove(tiers.size() - 1);
        config.set("rarityTiers", tiers);
        config.save(file("cratebundles.yml"));
        assertEquals(19, YamlConfiguration.loadConfiguration(file("cratebundles.yml")).getList("rarityTiers").size());

        reloadFromConsole();

        // The reload brings the list back to twenty with "Transcendent" at index 19, and the last
        // assertion shows the repaired list was also written back to the file.
        assertEquals(20, ConfigManager.getConfig().rarityTiers.size());
        assertEquals("Transcendent", ConfigManager.getConfig().rarityTiers.get(19).name);
        assertEquals(20, YamlConfiguration.loadConfiguration(file("cratebundles.yml")).getList("rarityTiers").size());
    }

    @Test
    void absentKeysKeepTheirDefaults() throws IOException {
        // Adds a bundle that sets only displayName and deletes the commandListHeader line from
        // messages.yml; the multiline regex removes that one line together with its newline.
        Files.writeString(file("cratebundles.yml").toPath(),
                configFile().replace("bundleTypes:\n", "bundleTypes:\n  plain_bundle:\n    displayName: Plain\n"));
        String messages = Files.readString(file("messages.yml").toPath());
        Files.writeString(file("messages.yml").toPath(), messages.replaceAll("(?m)^commandListHeader:.*\n", ""));
        assertNull(YamlConfiguration.loadConfiguration(file("messages.yml")).getString("commandListHeader"));

        reloadFromConsole();

        assertEquals("Plain", bundle("plain_bundle").displayName);
        assertEquals("DEFAULT", bundle("plain_bundle").animationStyle);
        assertEquals("BUNDLE", bundle("plain_bundle").bundleItemMaterial);
        assertEquals(List.of(), bundle("plain_bundle").rewards);
        StandInPlayer p = op("Steve");
        run(p, "bundle list");
        // The list header still prints even though its key is gone, so the message fell back to
        // its default text.
        assertEquals("Bundle types:", plainMessages(p).get(0));
    }

    @Test
    void unparsableValueFallsBackToDefaultsReportsFailureAndLeavesTheFileAlone() throws IOException {
        // itemCycleVariant is read as a number elsewhere in these tests, so the word "lots" makes
        // the load fail.
        String broken = configFile()
                .replace("bundleTypes:\n", "bundleTypes:\n  odd_bundle:\n    itemCycleVariant: lots\n");
        Files.writeString(file("cratebundles.yml").toPath(), broken);

        server.dispatch(server.getConsoleSender(), "bundle reload");
        assertEquals(List.of("CrateBundles configuration could not be reloaded; see the console."),
                server.getConsoleMessages().stream().map(StandInServer::plain).toList());

        // Nothing from the failed file is kept: memory holds the three default bundle types, and
        // the final assertion shows the broken text was not rewritten.
        assertNull(bundle("odd_bundle"));
        assertEquals(List.of("rare_bundle", "vote_bundle", "example_starter"),
                new ArrayList<>(ConfigManager.getConfig().bundleTypes.keySet()));
        assertEquals(broken, configFile());
    }
}
