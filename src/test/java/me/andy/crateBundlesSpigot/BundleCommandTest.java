package me.andy.crateBundlesSpigot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import me.andy.crateBundlesSpigot.util.BundleUtils;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;
import standin.StandInServer;

class BundleCommandTest extends PluginTestBase {
    /**
     * Reassigned by joinSteve before every test, so no test sees another test's player.
     */
    private StandInPlayer steve;

    @BeforeEach
    void joinSteve() {
        // Created through op, unlike the Guest in playersWithoutTheNodeAreRefused, who joins
        // without any permission.
        steve = op("Steve");
    }

    /** Runs the line as Steve and returns only the plain replies it caused. */
    private List<String> says(String line) {
        // Clearing first keeps replies from earlier commands out of the comparison.
        steve.clearMessages();
        run(steve, line);
        return plainMessages(steve);
    }

    private String last(String line) {
        List<String> replies = says(line);
        // A command that sends no reply makes get(-1) throw IndexOutOfBoundsException, which fails
        // the test before any assertion runs.
        return replies.get(replies.size() - 1);
    }

    private YamlConfiguration saved() throws IOException, InvalidConfigurationException {
        YamlConfiguration yaml = new YamlConfiguration();
        // Parses the file text, so the assertions see what was really written rather than the
        // config held in memory.
        yaml.loadFromString(configFile());
        return yaml;
    }

    private List<ItemStack> items(StandInPlayer p) {
        // getContents has null in empty slots; filtering them leaves one entry per stack, so
        // counts are stacks, not slots.
        return Arrays.stream(p.getInventory().getContents()).filter(Objects::nonNull).toList();
    }

    @Test
    void helpShowsTheRequestedPage() {
        List<String> help = says("bundle help 2");
        // Page 2 asked for by number shows page 2 and lists the give syntax.
        assertEquals("CrateBundles Help Page 2:", help.get(0));
        assertTrue(help.contains("/bundle give <player> <bundle> [amount]"), help.toString());
        // A page that is not a number falls back to page 1 instead of failing.
        assertEquals("CrateBundles Help Page 1:", says("bundle help two").get(0));
    }

    @Test
    void reloadPicksUpHandEditsAndListSortsByKey() throws IOException {
        // The hand edit adds a comment line and changes vote_bundle's display name, so the reload
        // has something to pick up.
        String edited = "# edited by hand\n" + configFile().replace("'&6Vote Bundle'", "'&6Voter Crate'");
        Files.writeString(new File(dataFolder, "cratebundles.yml").toPath(), edited);

        assertEquals(List.of("CrateBundles configuration reloaded."), says("bundle reload"));
        // These three keys are in alphabetical order, which here is also the order of their
        // display names.
        assertEquals(List.of("Bundle types:",
                "- Example Starter Bundle (ID: example_starter) [/bundle modify example_starter]",
                "- Rare Bundle (ID: rare_bundle) [/bundle modify rare_bundle]",
                "- Voter Crate (ID: vote_bundle) [/bundle modify vote_bundle]"), says("bundle list"));
        // The file still equals the hand-edited text, comment included, so reload and list did not
        // rewrite it.
        assertEquals(edited, configFile());
    }

    @Test
    void giveHandsOverTaggedBundles() {
        assertEquals("Gave 3x Rare Bundle to Steve.", last("bundle give Steve rare_bundle 3"));
        List<ItemStack> got = items(steve);
        // Summed across stacks, so the check holds however the 3 bundles are stacked.
        assertEquals(3, got.stream().mapToInt(ItemStack::getAmount).sum());
        for (ItemStack bundle : got) {
            assertEquals(Material.PURPLE_BUNDLE, bundle.getType());
            assertEquals("rare_bundle", BundleUtils.getBundleType(bundle).orElse(null));
        }
    }

    @Test
    void giveKitHandsOverANamedTaggedRedeemChest() {
        // The key:kit form gives a kit chest instead of a bundle. This reply has no final period,
        // unlike the bundle give reply.
        assertEquals("Gave 2x of Kit Redeem Chest for 'Starter Gear Kit' to Steve",
                last("bundle give Steve example_starter:starter gear kit 2"));
        List<ItemStack> got = items(steve);
        // Amount 2 arrives as a single stack of two heads.
        assertEquals(1, got.size());
        ItemStack chest = got.get(0);
        assertEquals(Material.PLAYER_HEAD, chest.getType());
        assertEquals(2, chest.getAmount());
        ItemMeta meta = chest.getItemMeta();
        assertEquals("Kit Redeem Chest", StandInServer.plain(meta.getDisplayName()));
        assertEquals(List.of("Starter Gear Kit", "Right click to redeem"),
                meta.getLore().stream().map(StandInServer::plain).toList());
        var tags = meta.getPersistentDataContainer();
        assertEquals(Boolean.TRUE, tags.get(new NamespacedKey(plugin, "kit_redeem_chest"), PersistentDataType.BOOLEAN));
        assertEquals("example_starter", tags.get(new NamespacedKey(plugin, "kit_parent_bundle"), PersistentDataType.STRING));
        // These are the tags BundleListener reads on a right click; the index "2" parses to kit
        // index 2 for redeemKitChest.
        assertEquals("2", tags.get(new NamespacedKey(plugin, "kit_reward_index"), PersistentDataType.STRING));
    }

    @Test
    void giveReportsBadInput() {
        assertEquals("Usage: /bundle give <player> <bundle_key[:kit_name]> [amount]", last("bundle give Steve"));
        assertEquals("Bundle type 'nope' not found.", last("bundle give Steve nope"));
        assertEquals("Error: Kit 'nope' not found in bundle 'example_starter'.", last("bundle give Steve example_starter:nope"));
        assertEquals("Player is offline. Bundle cannot be given.", last("bundle give Notch rare_bundle"));
        // None of the refused gives left anything in Steve's inventory.
        assertEquals(List.of(), items(steve));
    }

    @Test
    void createSavesTheBundleAndOpensItsEditor() throws Exception {
        // The key is stored lower case while the display name keeps the typed case, with " (New)"
        // appended.
        assertEquals("Bundle 'mybundle' created.", says("bundle create MyBundle").get(0));
        assertTrue(steve.hasGuiOpen());
        assertEquals("MyBundle (New)", bundle("mybundle").displayName);
        assertEquals("MyBundle (New)", saved().getString("bundleTypes.mybundle.displayName"));

        // Closed first, so the false at the end can only come from the refused create not opening
        // a GUI.
        steve.closeInventory();
        assertEquals(List.of("A bundle named 'rare_bundle' already exists."), says("bundle create rare_bundle"));
        assertFalse(steve.hasGuiOpen());
    }

    @Test
    void modifyOpensTheEditorOrListsTheBundles() {
        List<String> miss = says("bundle modify nope");
        // The miss is followed by the bundle list: an error line, a header and one line for each
        // of the 3 bundles, 5 in all.
        assertEquals(List.of("Bundle 'nope' not found.", "Bundle types:"), miss.subList(0, 2));
        assertEquals(5, miss.size());
        assertFalse(steve.hasGuiOpen());

        // Vote_Bundle finds vote_bundle, so the key lookup ignores case.
        run(steve, "bundle modify Vote_Bundle");
        assertTrue(steve.hasGuiOpen());
    }

    @Test
    void renameMovesTheBundleToTheNewKey() throws Exception {
        assertEquals(List.of("Bundle 'rare_bundle' renamed to 'shiny'."), says("bundle rename rare_bundle Shiny"));
        // The old key is gone from memory, and the saved file no longer has it either.
        assertNull(bundle("rare_bundle"));
        assertEquals("&5&lRare Bundle", bundle("shiny").displayName);
        assertEquals("&5&lRare Bundle", saved().getString("bundleTypes.shiny.displayName"));
        assertFalse(saved().contains("bundleTypes.rare_bundle"));

        // SHINY counts as the same key as shiny, so keys are compared after lower-casing.
        assertEquals("The new key is the same as the old one.", last("bundle rename shiny SHINY"));
        assertEquals("Bundle 'nope' not found.", last("bundle rename nope other"));
        assertEquals("A bundle named 'vote_bundle' already exists.", last("bundle rename shiny vote_bundle"));
        // None of the three refused renames changed the bundle.
        assertEquals("&5&lRare Bundle", bundle("shiny").displayName);
    }

    @Test
    void nameSetsTheDisplayName() throws Exception {
        // The reply shows the name without colour, while the stored value keeps its '&c'.
        assertEquals("Display name of 'rare_bundle' set to Shiny Thing", last("bundle name rare_bundle &cShiny Thing"));
        assertEquals("&cShiny Thing", bundle("rare_bundle").displayName);
        assertEquals("&cShiny Thing", saved().getString("bundleTypes.rare_bundle.displayName"));
    }

    @Test
    void loreAddSetRemoveClear() throws Exception {
        run(steve, "bundle lore rare_bundle add &7Third");
        run(steve, "bundle lore rare_bundle set 5 Fifth line");
        assertEquals("Removed lore line 1: Contains powerful items!", last("bundle lore rare_bundle remove 1"));
        List<String> expected = List.of("&dRight click to redeem", "&7Third", "", "Fifth line");
        assertEquals(expected, bundle("rare_bundle").bundleItemLore);
        assertEquals(expected, saved().getStringList("bundleTypes.rare_bundle.bundleItemLore"));

        assertEquals("Lore of 'rare_bundle' cleared.", last("bundle lore rare_bundle clear"));
        // A cleared lore is saved as an empty list.
        assertEquals(List.of(), saved().getStringList("bundleTypes.rare_bundle.bundleItemLore"));
    }

    @Test
    void loreRejectsBadLineNumbersAndActions() {
        assertEquals("Line numbers run from 1 to 256.", last("bundle lore rare_bundle set 0 x"));
        // A huge line number gets the range message, not a number-format error.
        assertEquals("Line numbers run from 1 to 256.", last("bundle lore rare_bundle set 2000000000 x"));
        assertEquals("Invalid line number.", last("bundle lore rare_bundle set two x"));
        assertEquals("Invalid line number; the lore has 2 line(s).", last("bundle lore rare_bundle remove 3"));
        assertEquals("Invalid line number.", last("bundle lore rare_bundle remove two"));
        assertEquals("Invalid lore action. Use add, set, remove, or clear.", last("bundle lore rare_bundle shuffle"));
        // Every rejected command left the 2 starting lines untouched.
        assertEquals(2, bundle("rare_bundle").bundleItemLore.size());

        run(steve, "bundle lore rare_bundle clear");
        assertEquals("Bundle 'rare_bundle' has no lore to clear.", last("bundle lore rare_bundle clear"));
        // After a clear, remove reports that there is no lore instead of a bad line number.
        assertEquals("Bundle 'rare_bundle' has no lore.", last("bundle lore rare_bundle remove 1"));
    }

    @Test
    void colorSetsTheBundleMaterial() throws Exception {
        // The spaces in the input become underscores and the result is upper-cased to
        // LIGHT_BLUE_BUNDLE.
        assertEquals("Item of 'rare_bundle' set to LIGHT_BLUE_BUNDLE.", last("bundle color rare_bundle light blue bundle"));
        assertEquals("LIGHT_BLUE_BUNDLE", saved().getString("bundleTypes.rare_bundle.bundleItemMaterial"));

        assertEquals("'RAINBOW' is not a valid material.", last("bundle color rare_bundle rainbow"));
        // The invalid colour left the material from the previous step in place.
        assertEquals("LIGHT_BLUE_BUNDLE", bundle("rare_bundle").bundleItemMaterial);
    }

    @Test
    void glintToggles() throws Exception {
        assertEquals("Glint enabled for 'rare_bundle'.", last("bundle glint rare_bundle"));
        assertTrue(saved().getBoolean("bundleTypes.rare_bundle.hasCosmeticGlint"));
        // A second glint call turns it back off, and the disabled state is saved as well.
        assertEquals("Glint disabled for 'rare_bundle'.", last("bundle glint rare_bundle"));
        assertFalse(bundle("rare_bundle").hasCosmeticGlint);
        assertFalse(saved().getBoolean("bundleTypes.rare_bundle.hasCosmeticGlint"));
    }

    @Test
    void editorsReportAnUnknownBundle() {
        for (String line : List.of("name nope X", "lore nope clear", "color nope red_bundle", "glint nope")) {
            // Each of the four editors sends exactly one reply for an unknown key.
            assertEquals(List.of("Bundle 'nope' not found."), says("bundle " + line), line);
        }
    }

    @Test
    void subCommandsShowTheirUsageWhenArgumentsAreMissing() {
        for (String line : List.of("create", "modify", "commanditem", "rename rare_bundle", "name rare_bundle",
                "lore rare_bundle", "lore rare_bundle add", "lore rare_bundle set 1", "lore rare_bundle remove",
                "color rare_bundle", "glint")) {
            List<String> replies = says("bundle " + line);
            assertEquals(1, replies.size(), line);
            // Every incomplete form gets exactly one reply, and that reply is a usage line.
            assertTrue(replies.get(0).startsWith("Usage: /bundle "), line + ": " + replies);
        }
    }

    @Test
    void commandItemGivesATaggedPaperOrDropsIt() {
        assertEquals("You got the command item Heal Me. Place it in a bundle config GUI.",
                last("bundle commanditem \"&aHeal Me\" /heal %player%"));
        ItemStack paper = items(steve).get(0);
        assertEquals(Material.PAPER, paper.getType());
        assertEquals("heal %player%", SpigotUtils.getStringPDC(paper, SpigotUtils.KEY_CMD_IDENTIFIER));

        // 35 full stacks of stone plus the paper fill all 36 storage slots of a player inventory,
        // so the next item cannot fit.
        server.give(steve, Material.STONE, 35 * 64);
        assertEquals("Inventory full, item dropped.", last("bundle commanditem \"Spawn\" /spawn"));
        // Exactly one drop, and it carries the command tag, so the item was dropped instead of
        // being lost.
        assertEquals(1, server.getDrops().size());
        assertEquals("spawn", SpigotUtils.getStringPDC(server.getDrops().get(0), SpigotUtils.KEY_CMD_IDENTIFIER));

        assertEquals("Error: Command string cannot be empty. Please provide a command after the display name.",
                last("bundle commanditem \"Nothing\""));
    }

    @Test
    void adminLoreToggles() {
        assertEquals("Admin preview lore: ENABLED", last("bundle adminlore"));
        // A second call switches the state back.
        assertEquals("Admin preview lore: DISABLED", last("bundle adminlore"));
    }

    @Test
    void playerOnlySubCommandsRefuseTheConsole() {
        for (String line : List.of("create fromconsole", "modify rare_bundle", "commanditem \"A\" /b", "adminlore")) {
            // Cleared on each pass, so each command is checked against only its own console
            // output.
            server.clearRecords();
            server.dispatch(server.getConsoleSender(), "bundle " + line);
            assertEquals(List.of("Only a player can use this command."),
                    server.getConsoleMessages().stream().map(StandInServer::plain).toList(), line);
        }
        // The refused create from the console saved no bundle.
        assertNull(bundle("fromconsole"));
    }

    @Test
    void playersWithoutTheNodeAreRefused() throws IOException {
        StandInPlayer guest = server.join("Guest");
        String before = configFile();
        for (String line : List.of("help", "give Guest rare_bundle", "reload", "list", "create x", "modify rare_bundle",
                "commanditem \"A\" /b", "adminlore", "rename rare_bundle x", "name rare_bundle x",
                "lore rare_bundle clear", "color rare_bundle red_bundle", "glint rare_bundle")) {
            guest.clearMessages();
            run(guest, "bundle " + line);
            List<String> replies = plainMessages(guest);
            // All 13 subcommands, read-only ones such as help and list included, send exactly one
            // reply mentioning permission.
            assertEquals(1, replies.size(), line);
            assertTrue(replies.get(0).contains("permission"), line + ": " + replies);
        }
        // The config file did not change, no items were given and no GUI opened.
        assertEquals(before, configFile());
        assertEquals(List.of(), items(guest));
        assertFalse(guest.hasGuiOpen());

        // Granting just the list node lets list through; the other subcommands were not retried.
        guest.setPermission("cratebundles.command.list", true);
        guest.clearMessages();
        run(guest, "bundle list");
        assertEquals("Bundle types:", plainMessages(guest).get(0));
    }

    @Test
    void unknownSubCommandShowsTheUsage() {
        assertEquals(List.of("Unknown subcommand 'frobnicate'. Use /bundle help.",
                "/bundle <help|give|reload|list|create|modify|commanditem|adminlore|rename|name|lore|color|glint> ..."),
                says("bundle frobnicate"));
    }

    @Test
    void tabCompletesSubCommandsPlayersAndBundles() {
        server.join("Alex");
        assertEquals(List.of("help", "give", "reload", "list", "create", "modify", "commanditem",
                "adminlore", "rename", "name", "lore", "color", "glint"), server.tabComplete(steve, "bundle "));
        // Matching ignores case: "G" finds give and glint.
        assertEquals(List.of("give", "glint"), server.tabComplete(steve, "bundle G"));
        // Alex is online too but does not match "st", so only Steve is offered.
        assertEquals(List.of("Steve"), server.tabComplete(steve, "bundle give st"));
        // Bundle keys come in this order, not sorted like the list output, and each kit is offered
        // as key:kit name.
        assertEquals(List.of("rare_bundle", "vote_bundle", "example_starter", "example_starter:starter gear kit"),
                server.tabComplete(steve, "bundle give Steve "));
        // A free-form argument gets a placeholder hint instead of real values.
        assertEquals(List.of("<new_bundle_key>"), server.tabComplete(steve, "bundle create "));
    }

    @Test
    void tabCompletesEditorArguments() {
        assertEquals(List.of("vote_bundle"), server.tabComplete(steve, "bundle modify v"));
        assertEquals(List.of("<new_bundle_key>"), server.tabComplete(steve, "bundle rename rare_bundle "));
        assertEquals(List.of("add", "set", "remove", "clear"), server.tabComplete(steve, "bundle lore rare_bundle "));
        assertEquals(List.of("<line_number>"), server.tabComplete(steve, "bundle lore rare_bundle set "));
        assertEquals(List.of("<text>"), server.tabComplete(steve, "bundle lore rare_bundle set 2 "));
        // Materials are offered in lower case, filtered by the prefix "li", in this order.
        assertEquals(List.of("light_blue_bundle", "lime_bundle", "light_gray_bundle"),
                server.tabComplete(steve, "bundle color rare_bundle li"));
    }
}
