/*
 * Drives the in-game editors with simulated clicks, chat lines and server ticks, then checks both
 * the in-memory RewardConfig objects and what was saved to cratebundles.yml. "bundle modify <key>"
 * opens the bundle config GUI, with rewards in the upper slots and control buttons in slots 45 to
 * 53. Right-clicking a reward opens the reward property editor, or the kit editor for a MULTI
 * reward. Chat prompts close the GUI, take the next chat line and may reopen a GUI a tick later,
 * so tests tick the server after typing or after a button that switches screens. Each test starts
 * with a fresh operator p.
 */
package me.andy.crateBundlesSpigot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.andy.crateBundlesSpigot.config.RewardConfig;
import me.andy.crateBundlesSpigot.gui.BundleConfigGuiSession;
import me.andy.crateBundlesSpigot.gui.ItemPropertyEditorGuiSession;
import me.andy.crateBundlesSpigot.gui.KitEditorGuiSession;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;
import standin.StandInServer;

/** The in-game editors: bundle config GUI, reward property editor, kit editor and chat prompts. */
class EditorTest extends PluginTestBase {
    /**
     * Operator created before each test; the helpers that take a player are also used with a
     * second operator in a few tests.
     */
    private StandInPlayer p;

    @BeforeEach
    void joinAdmin() {
        p = op("Admin");
    }

    /**
     * Left-clicks a raw slot. Raw slots number the top inventory first and then the player's
     * inventory, so in these 54-slot GUIs slot 60 lies in the player's inventory and slot 81 is
     * hotbar slot 0.
     */
    private InventoryClickEvent click(StandInPlayer p, int rawSlot) {
        return server.click(p, rawSlot, false);
    }

    /**
     * Fails unless the open top inventory belongs to the given session type, and returns that
     * session so the test can read its state.
     */
    private <T> T gui(StandInPlayer p, Class<T> holder) {
        return assertInstanceOf(holder, top(p).getHolder());
    }

    private void assertSaid(StandInPlayer p, String line) {
        assertTrue(plainMessages(p).contains(line), plainMessages(p).toString());
    }

    private Inventory top(StandInPlayer p) {
        return p.getOpenInventory().getTopInventory();
    }

    private String title(StandInPlayer p) {
        return StandInServer.plain(p.getOpenInventory().getTitle());
    }

    private void assertLore(int slot, String text) {
        // Only reads p's open inventory. The lore lines are joined with "|" and reduced to plain
        // text before the search.
        String lore = StandInServer.plain(String.join("|", top(p).getItem(slot).getItemMeta().getLore()));
        assertTrue(lore.contains(text), lore);
    }

    private String lastMessage() {
        List<String> messages = plainMessages(p);
        return messages.get(messages.size() - 1);
    }

    /** Types a chat line; the prompt handles it on the next tick and reopens its GUI on the one after. */
    private boolean say(StandInPlayer p, String text) {
        // The cancelled flag shows whether an open prompt consumed the line. A line that passes
        // through uncancelled means no prompt was waiting.
        boolean cancelled = server.chat(p, text).isCancelled();
        server.tick(2);
        return cancelled;
    }

    /** Opens the bundle config GUI and right-clicks the reward in the given slot. */
    private void edit(StandInPlayer p, String bundleKey, int slot) {
        run(p, "bundle modify " + bundleKey);
        // The true flag makes this a right-click, which opens the editor for that reward instead
        // of picking it up.
        server.click(p, slot, true);
    }

    /**
     * Parses the saved file text instead of reading memory, so assertions prove that a change was
     * actually written to disk.
     */
    private Object disk(String path) throws Exception {
        YamlConfiguration yaml = new YamlConfiguration();
        yaml.loadFromString(configFile());
        return yaml.get("bundleTypes." + path);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> diskReward(String bundleKey, int index) throws Exception {
        // The rewards of a bundle are saved as a YAML list of maps, and index selects one reward
        // by its position in that list.
        return ((List<Map<String, Object>>) disk(bundleKey + ".rewards")).get(index);
    }

    private RewardConfig starterKit() {
        // Reward index 2 of example_starter is the "Starter Gear Kit" kit used by the kit editor
        // tests.
        return bundle("example_starter").rewards.get(2);
    }

    @Test
    void controlButtonsChangeSaveAndRedraw() throws Exception {
        run(p, "bundle modify rare_bundle");
        gui(p, BundleConfigGuiSession.class);

        // The click is cancelled so the button does not move, yet the toggled
        // requiresPermissionToOpen is already on disk while the GUI is still open, and the button
        // is redrawn as a redstone torch.
        assertTrue(click(p, 45).isCancelled());
        assertEquals(true, disk("rare_bundle.requiresPermissionToOpen"));
        assertEquals(Material.REDSTONE_TORCH, top(p).getItem(45).getType());
        // With no node set, the lore shows the default node built from the bundle key.
        assertLore(46, "Current Node: Default (cratebundles.open.rare_bundle)");

        click(p, 51);
        // openingGuiDisplayVariant steps from 3 to 4, and the lore redraws with the matching
        // layout name.
        assertEquals(4, disk("rare_bundle.openingGuiDisplayVariant"));
        assertLore(51, "Current: 4 Rows (Upper-Mid Center)");

        click(p, 52);
        // itemCycleVariant is stored from 0, but the lore counts from one, so stored value 1 shows
        // as "Variant 2/8".
        assertEquals(1, disk("rare_bundle.itemCycleVariant"));
        assertLore(52, "Current: Variant 2/8");

        click(p, 53);
        // One click moves animationStyle from DEFAULT to the next AnimationType value,
        // AMBIENT_SPARKLE.
        assertEquals("AMBIENT_SPARKLE", disk("rare_bundle.animationStyle"));
        assertLore(53, "Current: Ambient Sparkle");

        assertTrue(click(p, 47).isCancelled(), "the filler pane stays put");
        assertEquals(Material.GRAY_STAINED_GLASS_PANE, top(p).getItem(47).getType());
    }

    @Test
    void controlCyclesWrapAround() throws Exception {
        run(p, "bundle modify rare_bundle");
        // openingGuiDisplayVariant has nine values, so six clicks from 3 land on 0.
        // itemCycleVariant has eight, so eight clicks return it to 0. One click per AnimationType
        // constant brings animationStyle back to DEFAULT.
        for (int i = 0; i < 6; i++) click(p, 51); // 3 -> 8 -> 0
        for (int i = 0; i < 8; i++) click(p, 52); // 0 -> 7 -> 0
        for (int i = 0; i < AnimationType.values().length; i++) click(p, 53);
        assertEquals(0, disk("rare_bundle.openingGuiDisplayVariant"));
        assertEquals(0, disk("rare_bundle.itemCycleVariant"));
        assertEquals("DEFAULT", disk("rare_bundle.animationStyle"));
        assertLore(51, "1 Row (Center)");
    }

    @Test
    void rewardsMovedTakenOutAndPlacedAreSavedInSlotOrderOnClose() throws Exception {
        // Puts a command reward item into the player's inventory, to be dropped into the bundle
        // later.
        run(p, "bundle commanditem \"Name\" /say hi"); // hotbar 0: raw slot 81
        run(p, "bundle modify example_starter");
        // Picks up the log by clicking slot 0, drops it in slot 5, moves the iron ingot from slot
        // 1 out to the player's inventory, places the command item in slot 8 and three diamonds in
        // slot 7.
        click(p, 0); // pick up OAK_LOG
        click(p, 5);
        click(p, 1); // IRON_INGOT out into the player's inventory
        click(p, 60);
        click(p, 81); // the command item
        click(p, 8);
        p.setItemOnCursor(new ItemStack(Material.DIAMOND, 3));
        click(p, 7);
        // The reward layout is saved when the GUI closes, so this close triggers the save checked
        // below.
        p.closeInventory();

        // Slot order after the moves is: kit at slot 2, log at 5, diamonds at 7, command at 8.
        // That gives four rewards in exactly this order, with the iron ingot gone.
        assertEquals(4, bundle("example_starter").rewards.size());
        assertEquals("MULTI", diskReward("example_starter", 0).get("type"));
        assertEquals("OAK_LOG", diskReward("example_starter", 1).get("item"));
        Map<String, Object> diamond = diskReward("example_starter", 2);
        assertEquals(List.of("ITEM", "DIAMOND", 3), List.of(diamond.get("type"), diamond.get("item"), diamond.get("count")));
        Map<String, Object> command = diskReward("example_starter", 3);
        // The command item becomes a COMMAND reward that stores its command without the leading
        // slash and keeps its quoted display name.
        assertEquals(List.of("COMMAND", "say hi", "Name"), List.of(command.get("type"), command.get("command"), command.get("displayName")));
        assertSaid(p, "Rewards of bundle example_starter saved.");
        assertFalse(p.hasGuiOpen());
    }

    @Test
    void playerWithoutConfigurePermissionChangesNothing() throws Exception {
        // Removes only the configure permission while p stays an operator, so the GUI still opens
        // for viewing.
        p.setPermission("cratebundles.command.configure_rewards", false);
        String before = configFile();
        run(p, "bundle modify rare_bundle");
        assertTrue(click(p, 45).isCancelled());
        // Left and right clicks on a reward are both cancelled, so no item moves and no property
        // editor replaces the bundle config GUI.
        assertTrue(click(p, 0).isCancelled());
        assertTrue(server.click(p, 0, true).isCancelled());
        gui(p, BundleConfigGuiSession.class);
        assertEquals(Material.NETHERITE_INGOT, top(p).getItem(0).getType());
        p.closeInventory();

        assertFalse(bundle("rare_bundle").requiresPermissionToOpen);
        // The config text is identical to the text read before, and closing the GUI reported no
        // save.
        assertEquals(before, configFile());
        assertSaid(p, "You don't have permission to configure rewards.");
        assertFalse(plainMessages(p).toString().contains("saved"));
    }

    @Test
    void propertyEditorCyclesCountAndRarityThenReturnsToBundleConfig() throws Exception {
        edit(p, "rare_bundle", 0);
        gui(p, ItemPropertyEditorGuiSession.class);
        assertEquals("Edit Reward: A Precious Netherite Ingot", title(p));

        // A left-click steps the count to the next value, 8 here. The right-click sets 64, which
        // also happens from 32 in the next test.
        click(p, 2);
        assertEquals(8, diskReward("rare_bundle", 0).get("count"));
        server.click(p, 2, true);
        assertEquals(64, diskReward("rare_bundle", 0).get("count"));
        assertLore(2, "Current Count: 64");

        // The rarity button saves the new tier's weight as the reward weight, not the tier name.
        click(p, 4); // Mythic (50) -> Fabled (25)
        assertEquals(25, diskReward("rare_bundle", 0).get("weight"));
        assertLore(4, "Current Tier: Fabled");

        // Slot 8 saves and goes back, and the bundle config GUI is only open after one tick.
        click(p, 8);
        server.tick();
        gui(p, BundleConfigGuiSession.class);
        assertEquals(64, bundle("rare_bundle").rewards.get(0).count);
    }

    @Test
    void countCycleStepsUpFromBetweenValuesAndWraps() throws Exception {
        run(p, "bundle modify rare_bundle");
        // Drops 20 diamonds into slot 1. Closing saves them as reward index 1, so the editor below
        // works on that new reward.
        p.setItemOnCursor(new ItemStack(Material.DIAMOND, 20));
        click(p, 1);
        p.closeInventory();
        edit(p, "rare_bundle", 1);
        // From 20, which is not a cycle value, the left click goes up to the next value, 32,
        // instead of restarting the cycle.
        click(p, 2);
        assertEquals(32, bundle("rare_bundle").rewards.get(1).count);
        server.click(p, 2, true);
        // From 64, six left clicks reach 256, the top of the cycle. One more click wraps to 1.
        for (int i = 0; i < 6; i++) click(p, 2); // 64 -> 256
        assertEquals(256, bundle("rare_bundle").rewards.get(1).count);
        click(p, 2);
        assertEquals(1, diskReward("rare_bundle", 1).get("count"));
    }

    @Test
    void commandRewardPromptsAndSourceToggle() throws Exception {
        // Reward index 1 of vote_bundle is a command reward.
        edit(p, "vote_bundle", 1);
        RewardConfig reward = bundle("vote_bundle").rewards.get(1);

        // Slot 7 toggles runByServer to false, and the button is redrawn as a player head.
        click(p, 7);
        assertEquals(false, diskReward("vote_bundle", 1).get("runByServer"));
        assertEquals(Material.PLAYER_HEAD, top(p).getItem(7).getType());
        // The count button refuses command rewards with a message and leaves the count at 1.
        click(p, 2);
        assertSaid(p, "Count does not apply to this reward type.");
        assertEquals(1, reward.count);

        click(p, 1);
        assertFalse(p.hasGuiOpen());
        // The typed text is stored as commandPreviewText in the file and read back as displayName
        // on the same in-memory reward. The editor title shows it without the color code.
        assertTrue(say(p, "&bShiny"), "the prompt takes the chat line");
        assertEquals("&bShiny", diskReward("vote_bundle", 1).get("commandPreviewText"));
        assertEquals("&bShiny", reward.displayName);
        assertEquals("Edit Reward: Shiny", title(p));

        // Slot 3 prompts for the command and slot 5 for the description. Each one reopens the
        // editor after the two ticks in say.
        click(p, 3);
        say(p, "give %player% diamond");
        assertEquals("give %player% diamond", diskReward("vote_bundle", 1).get("command"));

        click(p, 5);
        say(p, "Lots of fun");
        assertEquals("Lots of fun", diskReward("vote_bundle", 1).get("description"));
        // After three prompts the reopened editor still holds the very same RewardConfig object,
        // not a copy.
        assertSame(reward, gui(p, ItemPropertyEditorGuiSession.class).getRewardToEdit());
    }

    @Test
    void iconSlotIsSavedOnClose() throws Exception {
        edit(p, "rare_bundle", 0);
        ItemStack gem = new ItemStack(Material.DIAMOND);
        ItemMeta meta = gem.getItemMeta();
        meta.setDisplayName("Gem");
        gem.setItemMeta(meta);
        p.setItemOnCursor(gem);
        // The icon slot accepts the cursor item, which is not cancelled. The back button saves its
        // material and name, plus the rest of its metadata as an nbt string.
        assertFalse(click(p, 0).isCancelled());
        click(p, 8);
        Map<String, Object> item = diskReward("rare_bundle", 0);
        assertEquals(List.of("DIAMOND", "Gem"), List.of(item.get("item"), item.get("displayName")));
        assertTrue(item.get("nbt") instanceof String);

        // A command reward keeps a one-item cosmetic icon; an emptied slot clears it.
        StandInPlayer q = op("Other");
        edit(q, "vote_bundle", 1);
        // For a command reward, the five emeralds become a cosmetic icon that keeps only the item
        // id. After reopening, the icon shows a stack of one.
        q.setItemOnCursor(new ItemStack(Material.EMERALD, 5));
        click(q, 0);
        click(q, 8);
        assertEquals("EMERALD", diskReward("vote_bundle", 1).get("displayIconItemId"));
        server.tick();
        // Reopens the editor for the same command reward with a right-click, one tick after the
        // back button returned to the bundle config.
        server.click(q, 1, true);
        assertEquals(1, top(q).getItem(0).getAmount());
        // Clicking the icon slot again empties it, and saving then removes both the icon id and
        // its nbt.
        click(q, 0);
        click(q, 8);
        assertNull(diskReward("vote_bundle", 1).get("displayIconItemId"));
        assertNull(bundle("vote_bundle").rewards.get(1).displayIconNbt);
    }

    @Test
    void convertToKitOpensKitEditor() throws Exception {
        edit(p, "rare_bundle", 0);
        // Slot 6 converts the item reward into a kit. The type becomes MULTI, the name is "Kit: "
        // plus the material, and the former item becomes its only sub-reward, shown in slot 0 of
        // the kit editor opened three ticks later.
        click(p, 6);
        server.tick(3);
        gui(p, KitEditorGuiSession.class);
        assertEquals("Editing Kit: Kit: NETHERITE_INGOT", title(p));

        RewardConfig kit = bundle("rare_bundle").rewards.get(0);
        assertEquals("MULTI", diskReward("rare_bundle", 0).get("type"));
        assertEquals(1, kit.subRewards.size());
        assertEquals("NETHERITE_INGOT", kit.subRewards.get(0).item);
        assertEquals(Material.NETHERITE_INGOT, top(p).getItem(0).getType());
    }

    @Test
    void kitEditorRarityAndAmountButtons() throws Exception {
        // Right-clicking a MULTI reward opens the kit editor directly, without the property
        // editor.
        edit(p, "example_starter", 2);
        assertEquals("Editing Kit: Starter Gear Kit", title(p));

        // Slot 47 steps the kit rarity and saves the new tier's weight at once.
        click(p, 47); // Fine (1500) -> Superior (1000)
        assertEquals(1000, diskReward("example_starter", 2).get("weight"));
        assertLore(47, "Current Kit Rarity: Superior");

        // Slot 48 adds one per left-click, and a right-click resets it to 1. From 1, nine clicks
        // reach 10, and the tenth wraps back to 1.
        click(p, 48);
        assertEquals(2, diskReward("example_starter", 2).get("count"));
        assertLore(48, "Current: 2");
        server.click(p, 48, true);
        assertEquals(1, starterKit().count);
        for (int i = 0; i < 9; i++) click(p, 48);
        assertEquals(10, starterKit().count);
        click(p, 48);
        assertEquals(1, diskReward("example_starter", 2).get("count"));
        assertTrue(click(p, 50).isCancelled(), "the control row stays put");
    }

    @Test
    void kitContentsAndIconAreSavedByBackButton() throws Exception {
        edit(p, "example_starter", 2);
        // Moves the sword from slot 0 to 3, moves the bread out to the player's inventory, places
        // two gold ingots in slot 4 and an emerald in icon slot 45. Slot 53 then saves everything
        // and goes back.
        click(p, 0); // STONE_SWORD to slot 3
        click(p, 3);
        click(p, 1); // BREAD out
        click(p, 60);
        p.setItemOnCursor(new ItemStack(Material.GOLD_INGOT, 2));
        click(p, 4);
        p.setItemOnCursor(new ItemStack(Material.EMERALD));
        click(p, 45);
        click(p, 53);
        server.tick();

        gui(p, BundleConfigGuiSession.class);
        assertEquals("Configure: Example Starter Bundle", title(p));
        Map<String, Object> kit = diskReward("example_starter", 2);
        assertEquals("EMERALD", kit.get("displayIconItemId"));
        List<RewardConfig> subs = starterKit().subRewards;
        // Sub-rewards are saved in slot order, sword at 3 then gold at 4, and the bread is gone.
        assertEquals(List.of("STONE_SWORD", "GOLD_INGOT"), List.of(subs.get(0).item, subs.get(1).item));
        assertEquals(2, subs.get(1).count);
        assertEquals(2, ((List<?>) kit.get("subRewards")).size());
        assertSaid(p, "Kit Starter Gear Kit in bundle example_starter saved.");
    }

    @Test
    void createKitAddsEmptyKitAndOpensItsEditor() throws Exception {
        run(p, "bundle modify rare_bundle");
        // Slot 49 appends a new, empty kit after the bundle's single existing reward, so the kit
        // lands at index 1. The kit editor then opens two ticks later.
        click(p, 49);
        server.tick(2);
        assertEquals(1, gui(p, KitEditorGuiSession.class).getMultiRewardIndexInParent());
        assertEquals("Editing Kit: New Kit", title(p));
        Map<String, Object> kit = diskReward("rare_bundle", 1);
        assertEquals(List.of("MULTI", "New Kit"), List.of(kit.get("type"), kit.get("displayName")));

        click(p, 53);
        server.tick();
        gui(p, BundleConfigGuiSession.class);
        // Back in the bundle config, the new kit shows as a chest in slot 1.
        assertEquals(Material.CHEST, top(p).getItem(1).getType());
        assertEquals(2, bundle("rare_bundle").rewards.size());
    }

    @Test
    void rightClickedSubRewardOpensItsOwnEditorWhichStaysOpen() {
        // Adds a nested kit in memory as the starter kit's third sub-reward, at index 2, before
        // the editor opens, so it appears in slot 2 of the kit editor.
        RewardConfig inner = new RewardConfig();
        inner.type = "MULTI";
        inner.displayName = "Inner";
        inner.subRewards = new ArrayList<>();
        starterKit().subRewards.add(inner);

        edit(p, "example_starter", 2);
        // The right-click is cancelled and opens the property editor for the sub-reward itself.
        // The editor records the parent kit's index 2.
        assertTrue(server.click(p, 0, true).isCancelled());
        server.tick(3);
        ItemPropertyEditorGuiSession ipe = gui(p, ItemPropertyEditorGuiSession.class);
        assertSame(starterKit().subRewards.get(0), ipe.getRewardToEdit());
        assertTrue(ipe.isSubReward());
        assertEquals(2, ipe.getMultiRewardParentIndex());

        StandInPlayer q = op("Other"); // a kit inside the kit
        edit(q, "example_starter", 2);
        // Right-clicking the nested kit opens a kit editor for that inner object rather than a
        // property editor.
        server.click(q, 2, true);
        server.tick(3);
        assertSame(inner, gui(q, KitEditorGuiSession.class).getMultiRewardConfigBeingEdited());
        assertEquals("Editing Kit: Inner", title(q));
    }

    @Test
    void subRewardEditorKeepsKitRulesAndReturnsToItsKit() throws Exception {
        edit(p, "example_starter", 2);
        server.click(p, 0, true); // STONE_SWORD, index 0 in the kit at index 2
        server.tick();
        assertEquals("Save & Return to Kit Editor", StandInServer.plain(top(p).getItem(8).getItemMeta().getDisplayName()));

        // The count still steps, but the rarity button (slot 4) and the convert button (slot 6)
        // are refused with messages. The weight stays 10 and the type stays ITEM.
        click(p, 2); // unstackable: 1 -> 2
        assertEquals(2, starterKit().subRewards.get(0).count);
        click(p, 4);
        click(p, 6);
        assertEquals(10, starterKit().subRewards.get(0).weight);
        assertEquals("ITEM", starterKit().subRewards.get(0).type);
        assertSaid(p, "Rarity does not apply to a reward inside a kit.");
        assertSaid(p, "This reward cannot be converted to a kit.");

        // Saves the sub-reward into its kit and, two ticks later, reopens the kit editor for the
        // same kit object at index 2, with the new count already on disk.
        click(p, 8);
        server.tick(2);
        KitEditorGuiSession kitEditor = gui(p, KitEditorGuiSession.class);
        assertEquals(2, kitEditor.getMultiRewardIndexInParent());
        assertSame(starterKit(), kitEditor.getMultiRewardConfigBeingEdited());
        assertEquals("Editing Kit: Starter Gear Kit", title(p));
        assertEquals(2, ((Map<?, ?>) ((List<?>) diskReward("example_starter", 2).get("subRewards")).get(0)).get("count"));
    }

    @Test
    void permissionNodePromptShowsTheCurrentNodeAndCancelKeepsIt() throws Exception {
        run(p, "bundle modify vote_bundle");
        // Slot 46 starts the permission node prompt. It closes the GUI and shows the node
        // currently set.
        click(p, 46);
        assertFalse(p.hasGuiOpen());
        assertSaid(p, "Current node: cratebundles.open.vote");

        // "cancel" is consumed and leaves the node on disk unchanged. Unlike the reward prompts,
        // no GUI comes back.
        assertTrue(say(p, "cancel"));
        assertSaid(p, "Permission node edit cancelled.");
        assertEquals("cratebundles.open.vote", disk("vote_bundle.permissionNodeToOpen"));
        assertFalse(p.hasGuiOpen(), "nothing reopens after a permission prompt");
    }

    @Test
    void permissionNodePromptRejectsSpacesThenSetsAndClears() throws Exception {
        run(p, "bundle modify rare_bundle");
        click(p, 46);
        // Because requiresPermissionToOpen is false for this bundle, the prompt first warns that
        // the node is unused.
        assertSaid(p, "Note: the permission requirement is disabled, so the node is not used until you enable it.");
        assertSaid(p, "Current node: Default (cratebundles.open.rare_bundle)");

        // A node with a space is rejected and the prompt stays open. The valid node is saved and
        // ends the prompt, so the next chat line passes through uncancelled.
        assertTrue(say(p, "bad node"));
        assertSaid(p, "Invalid permission node format. Cannot be empty or contain spaces.");
        assertTrue(say(p, "my.node"), "the prompt is still open after a bad node");
        assertEquals("my.node", disk("rare_bundle.permissionNodeToOpen"));
        assertFalse(say(p, "hello"), "the prompt is over");

        run(p, "bundle modify rare_bundle");
        click(p, 46);
        // "clear" sets the node to null both in memory and on disk, so the default node applies
        // again.
        say(p, "clear");
        assertNull(bundle("rare_bundle").permissionNodeToOpen);
        assertNull(disk("rare_bundle.permissionNodeToOpen"));
        assertSaid(p, "Permission node cleared; the default node is used.");
    }

    @Test
    void commandPromptsCancelAndClear() throws Exception {
        edit(p, "vote_bundle", 1);
        RewardConfig reward = bundle("vote_bundle").rewards.get(1);

        click(p, 1);
        // After cancel the display text is unchanged and the property editor comes back. "clear"
        // then removes the text from the file and from commandPreviewText.
        say(p, "cancel");
        assertEquals("&aChat Announcement", reward.displayName);
        gui(p, ItemPropertyEditorGuiSession.class);
        click(p, 1);
        say(p, "clear");
        assertNull(diskReward("vote_bundle", 1).get("displayName"));
        assertNull(reward.commandPreviewText);

        click(p, 5);
        say(p, "clear");
        assertNull(diskReward("vote_bundle", 1).get("description"));

        // Leaves the command prompt open, then tries to start the permission prompt from a fresh
        // bundle config GUI, which is refused. The later cancel reverts the command and reopens
        // the property editor.
        click(p, 3);
        run(p, "bundle modify vote_bundle"); // a second prompt is refused while one is open
        click(p, 46);
        assertSaid(p, "You are already editing something in chat. Finish it or type 'cancel'.");
        p.closeInventory();
        say(p, "cancel");
        assertEquals("say %player% won a command from the Vote Bundle!", reward.command);
        assertSaid(p, "Command edit cancelled.");
        gui(p, ItemPropertyEditorGuiSession.class);
    }

    @Test
    void kitNamePromptRenamesAndReopensKitEditor() throws Exception {
        edit(p, "example_starter", 2);
        // Slot 46 in the kit editor starts the name prompt. No GUI is open while it waits.
        click(p, 46);
        server.tick(2);
        assertFalse(p.hasGuiOpen(), "no GUI opens while the name is typed");
        assertSaid(p, "Type the kit's name in chat. Current: Starter Gear Kit");

        // A name of only spaces is rejected and the prompt stays open. The accepted name is saved
        // with its color code, and the title shows it plain.
        assertTrue(say(p, "   "));
        assertSaid(p, "The kit name cannot be empty.");
        assertTrue(say(p, "&eMega"));
        assertEquals("&eMega", diskReward("example_starter", 2).get("displayName"));
        gui(p, KitEditorGuiSession.class);
        assertEquals("Editing Kit: Mega", title(p));

        click(p, 46);
        // Cancelling keeps the current name and still reopens the kit editor.
        say(p, "cancel");
        assertEquals("&eMega", starterKit().displayName);
        assertEquals("Editing Kit: Mega", title(p));
    }

    @Test
    void kitPropertyWizardAsksNameThenWeightAndSaves() throws Exception {
        // The kit wizard, started straight from the session manager, asks for the name and then
        // the weight. Using the new name in the weight question shows the name was applied first.
        plugin.getSessionManager().startKitPropertyEditSession(p, "example_starter", 2, starterKit());
        assertSaid(p, "Type the kit's name in chat. Current: Starter Gear Kit");

        say(p, "Mega Kit");
        assertEquals("Type the weight of Mega Kit (a whole number above 0), or 'skip'. Current: 1500", lastMessage());
        say(p, "250");
        assertSaid(p, "Finished editing Mega Kit.");
        Map<String, Object> kit = diskReward("example_starter", 2);
        assertEquals(List.of("Mega Kit", 250), List.of(kit.get("displayName"), kit.get("weight")));
        // After finishing, chat lines are no longer consumed.
        assertFalse(say(p, "hello"), "the wizard is over");
    }

    @Test
    void kitPropertyWizardRepromptsBadWeightsSkipsAndCancels() throws Exception {
        plugin.getSessionManager().startKitPropertyEditSession(p, "example_starter", 2, starterKit());
        // "skip" keeps the name. A non-number and zero are each rejected, and the weight question
        // is asked again. The second "skip" keeps the weight at 1500.
        say(p, "skip");
        say(p, "abc");
        say(p, "0");
        List<String> messages = plainMessages(p);
        assertTrue(messages.containsAll(List.of("Skipped display name.", "The weight must be a whole number.", "The weight must be above 0.")), messages.toString());
        assertTrue(lastMessage().startsWith("Type the weight of Starter Gear Kit"), messages.toString());
        say(p, "skip");
        assertSaid(p, "Finished editing Starter Gear Kit.");
        assertEquals(1500, diskReward("example_starter", 2).get("weight"));

        plugin.getSessionManager().startKitPropertyEditSession(p, "example_starter", 2, starterKit());
        // "cancel" at the first step ends the whole wizard and leaves the name unchanged.
        assertTrue(say(p, "cancel"));
        assertSaid(p, "Kit edit cancelled.");
        assertFalse(say(p, "Other"), "cancel ends the wizard");
        assertEquals("&bStarter Gear Kit", starterKit().displayName);
    }
}
