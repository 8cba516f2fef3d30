/*
 * Tests the plug-in's in-game behaviour by acting as a player would: items are handed out with the
 * console `bundle give` command, right-clicks open rolls or previews, and scheduler ticks are
 * advanced one at a time. After each action the tests read the open GUI, the player's inventory,
 * ground drops, broadcasts and dispatched commands. The helpers edit the `BundleTypeConfig` held
 * in the loaded config, so a change made between clicks is what the next opening reads. A roll is
 * revealed on tick 80, granted on tick 121 and closed by tick 131, unless the player closes it
 * earlier, which grants at once.
 */
package me.andy.crateBundlesSpigot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import me.andy.crateBundlesSpigot.config.BundleTypeConfig;
import me.andy.crateBundlesSpigot.config.ConfigManager;
import me.andy.crateBundlesSpigot.config.RewardConfig;
import me.andy.crateBundlesSpigot.gui.PreviewGuiSession;
import me.andy.crateBundlesSpigot.util.BundleUtils;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;
import standin.StandInServer;

/** The in-game jobs: opening crate bundles, the rewards they give, previews and kit redeem chests. */
class InGameTest extends PluginTestBase {
    /** The bundle the tests give; crate(...) sets its rewards. */
    private static final String KEY = "rare_bundle";

    /**
     * Builds a plain item reward; the weight only matters against the other rewards of the same
     * bundle.
     */
    private static RewardConfig item(String material, int count, int weight) {
        RewardConfig reward = new RewardConfig();
        reward.type = "ITEM";
        reward.item = material;
        reward.count = count;
        reward.weight = weight;
        return reward;
    }

    /**
     * Builds a MULTI reward whose sub-rewards are all granted `count` times. Passing no
     * sub-rewards makes an empty kit, which the plug-in treats as not a valid reward.
     */
    private static RewardConfig kit(String name, int count, RewardConfig... subRewards) {
        RewardConfig reward = new RewardConfig();
        reward.type = "MULTI";
        reward.displayName = name;
        reward.count = count;
        reward.subRewards = new ArrayList<>(List.of(subRewards));
        return reward;
    }

    /**
     * Replaces every reward of the `rare_bundle` type and returns that config object, so callers
     * can go on setting its animation, layout, cycle or permission fields before the next click.
     */
    private BundleTypeConfig crate(RewardConfig... rewards) {
        BundleTypeConfig config = bundle(KEY);
        config.rewards = new ArrayList<>(List.of(rewards));
        return config;
    }

    /** `/bundle give` from the console; the items land in the first free slots. */
    private void give(StandInPlayer player, String what) {
        // The key may be followed by an amount (`rare_bundle 2`) or take the form `key:kit name`,
        // which hands out a kit redeem chest instead of a bundle.
        server.dispatch(server.getConsoleSender(), "bundle give " + player.getName() + " " + what);
    }

    /**
     * Closing straight after the click ends the roll early, and that grants the reward at once, so
     * no ticks are needed before checking the inventory.
     */
    private void openAndClose(StandInPlayer player) {
        server.rightClick(player, false);
        player.closeInventory();
    }

    /**
     * Adds up stack amounts, not slots, and skips empty slots; a reward of 100 logs split 64 + 36
     * therefore counts as 100.
     */
    private static int count(StandInPlayer player, Predicate<ItemStack> which) {
        int total = 0;
        for (ItemStack stack : player.getInventory().getContents()) {
            if (stack != null && which.test(stack)) total += stack.getAmount();
        }
        return total;
    }

    private static int count(StandInPlayer player, Material material) {
        return count(player, stack -> stack.getType() == material);
    }

    /**
     * Counts crate bundles of any type by their item data, whatever their material.
     */
    private static int bundles(StandInPlayer player) {
        return count(player, BundleUtils::isCrateBundle);
    }

    /**
     * Slots 0 to 35 are the player's storage and hotbar. `fillFrom(p, 1)` leaves only slot 0 free,
     * and that slot only empties once the bundle in it has been used up by a roll.
     */
    private static void fillFrom(StandInPlayer player, int firstSlot) {
        for (int slot = firstSlot; slot < 36; slot++) player.getInventory().setItem(slot, new ItemStack(Material.STONE, 64));
    }

    /**
     * The roll, preview or chest GUI the plug-in opened, as opposed to the player's own inventory
     * in the bottom half.
     */
    private static Inventory gui(StandInPlayer player) {
        return player.getOpenInventory().getTopInventory();
    }

    /**
     * Empty slots count as non-black too. Once the reveal has cleared the animation, the result is
     * exactly the reward slot.
     */
    private static List<Integer> nonBlackSlots(Inventory inventory) {
        List<Integer> slots = new ArrayList<>();
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (stack == null || stack.getType() != Material.BLACK_STAINED_GLASS_PANE) slots.add(slot);
        }
        return slots;
    }

    /**
     * Strips colour codes. Missing lore becomes an empty list, so a preview without admin lore
     * compares equal to `List.of()`.
     */
    private static List<String> lore(ItemStack stack) {
        List<String> lore = stack.getItemMeta().getLore();
        return lore == null ? List.of() : lore.stream().map(StandInServer::plain).collect(Collectors.toList());
    }

    private List<String> plainBroadcasts() {
        return server.getBroadcasts().stream().map(StandInServer::plain).collect(Collectors.toList());
    }

    // ---- opening

    @Test
    void openingRollsRevealsAtTick80AndGivesAfterTick120() {
        // A single reward makes the draw certain, so the shown item and the broadcast can be
        // checked exactly.
        BundleTypeConfig config = crate(item("DIAMOND", 3, 10));
        config.rewards.get(0).displayName = "&bShiny Diamonds";
        config.animationStyle = "RAINBOW_WAVE";
        config.broadcastMessage = "&e%player% won %reward%!";
        StandInPlayer steve = server.join("Steve");
        // The two bundles take slots 0 and 1, one each, and the second is used later by holding
        // slot 1.
        give(steve, KEY + " 2");

        // One bundle is used up as soon as the roll starts, not when the reward is given.
        server.rightClick(steve, false);
        assertEquals(1, bundles(steve));
        assertTrue(steve.hasGuiOpen());
        Inventory roll = gui(steve);
        assertEquals(27, roll.getSize());

        // Ticks 1 to 79 are still animating, so more than the reward slot is filled.
        server.tick(79);
        assertTrue(nonBlackSlots(roll).size() > 1, "still rolling on tick 79");
        // On tick 80 the 27-slot GUI is cleared to black panes except slot 13, the middle of the
        // middle row, which shows the chosen reward with its colour-stripped name.
        server.tick();
        assertEquals(List.of(13), nonBlackSlots(roll));
        assertEquals(Material.DIAMOND, roll.getItem(13).getType());
        assertEquals("Shiny Diamonds", StandInServer.plain(roll.getItem(13).getItemMeta().getDisplayName()));

        // This reaches tick 120, and the reward has still not been given.
        server.tick(40);
        assertEquals(0, count(steve, Material.DIAMOND));
        assertTrue(server.getBroadcasts().isEmpty());
        // Tick 121 grants the 3 diamonds and broadcasts the message with `%player%` and `%reward%`
        // filled in.
        server.tick();
        assertEquals(3, count(steve, Material.DIAMOND));
        assertEquals(List.of("Steve won Shiny Diamonds!"), plainBroadcasts());
        // Ten more ticks close the finished GUI.
        server.tick(10);
        assertFalse(steve.hasGuiOpen());

        steve.getInventory().setHeldItemSlot(1);
        server.rightClick(steve, false);
        assertTrue(steve.hasGuiOpen(), "the finished roll no longer blocks the next one");
        assertEquals(0, bundles(steve));
    }

    @Test
    void rollGuiFollowsTheLayoutVariant() {
        // Each pair is {GUI size, reward slot} for layout variants 0 to 8. The reward sits in the
        // middle column of a central row, for example variant 2 gives an 18-slot GUI with the
        // reward at 13 (second row) while variant 1 uses 4.
        int[][] sizeAndRewardSlot = {{9, 4}, {18, 4}, {18, 13}, {27, 13}, {36, 13}, {36, 22}, {45, 22}, {54, 22}, {54, 31}};
        StandInPlayer steve = server.join("Steve");
        for (int variant = 0; variant < sizeAndRewardSlot.length; variant++) {
            // The variant is set on the live config, so each pass opens with a different layout
            // without reloading.
            crate(item("EMERALD", 1, 10)).openingGuiDisplayVariant = variant;
            steve.getInventory().clear();
            give(steve, KEY);
            server.rightClick(steve, false);
            Inventory roll = gui(steve);
            assertEquals(sizeAndRewardSlot[variant][0], roll.getSize(), "variant " + variant);
            server.tick(80);
            assertEquals(List.of(sizeAndRewardSlot[variant][1]), nonBlackSlots(roll), "variant " + variant);
            assertEquals(Material.EMERALD, roll.getItem(sizeAndRewardSlot[variant][1]).getType());
            // Closing ends the roll and grants the emerald, so the next pass is not refused as
            // "already opening".
            steve.closeInventory();
        }
    }

    @Test
    void rewardIsDrawnByWeightFromValidRewardsOnly() {
        // Weight 1000 would dominate the draw if this kit counted. Thirty draws that each yield
        // exactly one diamond show that the empty kit and the weight-0 dirt are never picked.
        RewardConfig emptyKit = kit("Empty Kit", 1);
        emptyKit.weight = 1000;
        crate(emptyKit, item("DIRT", 1, 0), item("DIAMOND", 1, 5));
        StandInPlayer steve = server.join("Steve");
        for (int draw = 0; draw < 30; draw++) {
            steve.getInventory().clear();
            give(steve, KEY);
            openAndClose(steve);
            assertEquals(1, count(steve, Material.DIAMOND), "draw " + draw);
        }
    }

    @Test
    void bundleNeedingPermissionOpensOnlyWithItsNode() {
        BundleTypeConfig config = crate(item("DIAMOND", 1, 10));
        config.requiresPermissionToOpen = true;
        // A blank node falls back to the default node `cratebundles.open.<key>`, which is granted
        // below.
        config.permissionNodeToOpen = " ";
        StandInPlayer alex = server.join("Alex");
        give(alex, KEY);

        server.rightClick(alex, false);
        assertFalse(alex.hasGuiOpen());
        assertEquals(1, bundles(alex));
        assertTrue(plainMessages(alex).contains("You don't have permission to open this bundle."));
        alex.setPermission("cratebundles.open." + KEY, true);
        openAndClose(alex);
        assertEquals(1, count(alex, Material.DIAMOND));

        // The test now expects the roll to stay closed even though the default node is still held.
        config.permissionNodeToOpen = "crates.vip";
        give(alex, KEY);
        alex.getInventory().setHeldItemSlot(1);
        server.rightClick(alex, false);
        assertFalse(alex.hasGuiOpen(), "the configured node, not the default one, is checked");
        alex.setPermission("crates.vip", true);
        server.rightClick(alex, false);
        assertTrue(alex.hasGuiOpen());
        assertEquals(0, bundles(alex));
    }

    @Test
    void clicksAreCancelledAndClosingEarlyStillGivesTheRewardOnce() {
        BundleTypeConfig config = crate(item("DIAMOND", 2, 10));
        config.rewards.get(0).displayName = "Gems";
        config.broadcastMessage = "%player% won %reward%";
        StandInPlayer steve = server.join("Steve");
        give(steve, KEY);
        server.rightClick(steve, false);
        // Ten ticks in, the roll is still animating and slot 13 already shows an item.
        server.tick(10);

        // The click is cancelled: the item stays in the GUI and nothing reaches the cursor.
        assertTrue(server.click(steve, 13, false).isCancelled());
        assertEquals(Material.DIAMOND, gui(steve).getItem(13).getType());
        assertTrue(steve.getItemOnCursor().getType().isAir());

        // Closing before tick 121 grants the 2 diamonds and broadcasts immediately.
        steve.closeInventory();
        assertEquals(2, count(steve, Material.DIAMOND));
        assertEquals(List.of("Steve won Gems"), plainBroadcasts());
        // Ticking to 140, past the usual grant tick, shows the scheduled grant does not repeat:
        // still 2 diamonds and one broadcast.
        server.tick(130);
        assertEquals(2, count(steve, Material.DIAMOND));
        assertEquals(1, server.getBroadcasts().size());
    }

    @Test
    void bundleIsUsedUpOnlyWhenARollStarts() {
        // The only reward is an empty kit, so the bundle has nothing valid to give.
        crate(kit("Empty Kit", 1));
        StandInPlayer steve = server.join("Steve");
        give(steve, KEY + " 2");

        // The refusal happens before the roll starts: no GUI opens and both bundles are kept.
        server.rightClick(steve, false);
        assertTrue(plainMessages(steve).contains("This bundle has no valid rewards to give."), plainMessages(steve).toString());
        assertFalse(steve.hasGuiOpen());
        assertEquals(2, bundles(steve));

        // Swapping the rewards on the same config object lets the very next click succeed.
        crate(item("DIAMOND", 1, 10));
        server.rightClick(steve, false);
        assertTrue(steve.hasGuiOpen());
        assertEquals(1, bundles(steve));
        // A second bundle is clicked while the first roll is open; it is refused and not used up.
        steve.getInventory().setHeldItemSlot(1);
        server.rightClick(steve, false);
        assertTrue(plainMessages(steve).contains("You are already opening a bundle!"));
        assertEquals(1, bundles(steve));
    }

    @Test
    void everyAnimationStyleRunsOnEveryLayoutAndCycleVariant() {
        StandInPlayer steve = server.join("Steve");
        // Each animation style is run on all 9 layouts and all 4 cycle variants. Each run ticks
        // 131 times, past the grant at 121 and the close 10 ticks later, and must log no errors
        // and give exactly one of the two items.
        for (AnimationType style : AnimationType.values()) {
            for (int layout = 0; layout <= 8; layout++) {
                for (int cycle = 0; cycle <= 3; cycle++) {
                    BundleTypeConfig config = crate(item("DIAMOND", 1, 10), item("EMERALD", 1, 10));
                    config.animationStyle = style.name();
                    config.openingGuiDisplayVariant = layout;
                    config.itemCycleVariant = cycle;
                    steve.getInventory().clear();
                    give(steve, KEY);
                    server.rightClick(steve, false);
                    server.tick(131);
                    String run = style + ", layout " + layout + ", cycle " + cycle;
                    assertEquals(List.of(), server.getErrors(), run);
                    assertFalse(steve.hasGuiOpen(), run);
                    assertEquals(1, count(steve, Material.DIAMOND) + count(steve, Material.EMERALD), run);
                }
            }
        }
    }

    // ---- rolling display

    @Test
    void cyclingSlotShowsTheCurrentRewardBetweenChanges() {
        int[] cyclingSlot = {13, 11, 0, 10}; // 3 rows: reward slot, middle strip, border, inner ring
        StandInPlayer steve = server.join("Steve");
        for (int cycle = 0; cycle < cyclingSlot.length; cycle++) {
            crate(item("DIAMOND", 1, 10), item("EMERALD", 1, 10), item("GOLD_INGOT", 1, 10), item("IRON_INGOT", 1, 10))
                    .itemCycleVariant = cycle;
            steve.getInventory().clear();
            give(steve, KEY);
            server.rightClick(steve, false);
            // Index 0 is unused; `shown[t]` holds the item in the cycling slot after t ticks.
            Material[] shown = new Material[80];
            for (int tick = 1; tick < 80; tick++) {
                server.tick();
                shown[tick] = gui(steve).getItem(cyclingSlot[cycle]).getType();
            }
            // Slot contents at ticks 7 and 14 must differ, so the slot really changes between
            // 7-tick blocks.
            assertNotEquals(shown[7], shown[14], "cycle variant " + cycle + " changes every 7 ticks");
            for (int tick = 7; tick < 80; tick++) {
                // `tick / 7 * 7` rounds down to the start of the tick's block, for example tick 20
                // maps to 14, so the slot must hold still for all 7 ticks of each block.
                assertEquals(shown[tick / 7 * 7], shown[tick], "cycle variant " + cycle + ", tick " + tick);
            }
            steve.closeInventory();
        }
    }

    // ---- rewards

    @Test
    void itemRewardComesInFullStacksAndDropsWhatDoesNotFit() {
        // 100 logs exceed the 64 stack limit, so the grant has to split them.
        crate(item("OAK_LOG", 100, 10));
        StandInPlayer steve = server.join("Steve");
        give(steve, KEY);
        openAndClose(steve);
        // Slot 0 was freed when the bundle was used, so it takes the first 64 and slot 1 the
        // remaining 36.
        assertEquals(64, steve.getInventory().getItem(0).getAmount());
        assertEquals(36, steve.getInventory().getItem(1).getAmount());
        assertTrue(server.getDrops().isEmpty());

        StandInPlayer alex = server.join("Alex");
        give(alex, KEY);
        // Only slot 0 will be free once the bundle is used, leaving room for one stack.
        fillFrom(alex, 1);
        openAndClose(alex);
        assertEquals(64, count(alex, Material.OAK_LOG));
        // The 36 logs that do not fit become one drop at the player's feet.
        assertEquals(1, server.getDrops().size());
        assertEquals(Material.OAK_LOG, server.getDrops().get(0).getType());
        assertEquals(36, server.getDrops().get(0).getAmount());
        assertTrue(plainMessages(alex).contains("Your inventory is full, some items were dropped at your feet."));
    }

    @Test
    void commandRewardRunsAsConsoleOrAsThePlayer() {
        // With `runByServer` left as the plug-in's default, the first run is sent from the
        // console.
        RewardConfig command = new RewardConfig();
        command.type = "COMMAND";
        command.command = "say %player% won a prize";
        crate(command);
        StandInPlayer steve = server.join("Steve");
        give(steve, KEY + " 2");

        openAndClose(steve);
        // Changed on the live reward before the second opening, so that run is dispatched as the
        // player.
        command.runByServer = false;
        steve.getInventory().setHeldItemSlot(1);
        openAndClose(steve);
        // Keeps only the reward's runs. The console's `bundle give` line is logged too, but it
        // does not contain ": say".
        List<String> runs = server.getDispatchedCommands().stream().filter(line -> line.contains(": say")).collect(Collectors.toList());
        assertEquals(List.of("CONSOLE: say Steve won a prize", "Steve: say Steve won a prize"), runs);
    }

    @Test
    void kitRewardGrantsItsContentsCountTimesOrARedeemChest() {
        // With count 2, each sub-reward is given twice: 1 × 2 = 2 pickaxes and 8 × 2 = 16 bread.
        // The `&b` is stripped from the name in the chat message.
        crate(kit("&bMiner Kit", 2, item("STONE_PICKAXE", 1, 10), item("BREAD", 8, 10)));
        StandInPlayer steve = server.join("Steve");
        give(steve, KEY);
        openAndClose(steve);
        assertEquals(2, count(steve, Material.STONE_PICKAXE));
        assertEquals(16, count(steve, Material.BREAD));
        assertTrue(plainMessages(steve).contains("You received the kit Miner Kit!"), plainMessages(steve).toString());

        StandInPlayer alex = server.join("Alex");
        give(alex, KEY);
        // Only slot 0 is free, which is too little for the kit, so a redeem chest (a player head)
        // takes the slot and nothing is dropped.
        fillFrom(alex, 1);
        openAndClose(alex);
        assertEquals(Material.PLAYER_HEAD, alex.getInventory().getItem(0).getType());
        assertEquals(0, count(alex, Material.STONE_PICKAXE) + count(alex, Material.BREAD));
        assertTrue(server.getDrops().isEmpty());
        assertTrue(plainMessages(alex).contains("Your inventory is full, so you got a Kit Redeem Chest. Right click it when you have room."));

        // Clears everything but the chest in slot 0, the held slot, so the right-click below
        // redeems it.
        for (int slot = 1; slot < 36; slot++) alex.getInventory().clear(slot);
        server.rightClick(alex, false);
        assertEquals(2, count(alex, Material.STONE_PICKAXE), "the chest redeems the kit it was given for");
        assertEquals(16, count(alex, Material.BREAD));

        StandInPlayer bob = server.join("Bob");
        give(bob, KEY);
        // The roll is left open while every slot, including the vacated slot 0, is filled. Closing
        // early then has nowhere to put the chest.
        server.rightClick(bob, false);
        fillFrom(bob, 0);
        bob.closeInventory();
        assertEquals(1, server.getDrops().size(), "a chest that does not fit is dropped");
        assertEquals(Material.PLAYER_HEAD, server.getDrops().get(0).getType());
    }

    @Test
    void kitRewardCountingEveryCopyGivesARedeemChestWhenTheCopiesDoNotFit() {
        // One copy (pickaxe + bread) fits the two free slots; the two copies of count 2 need three.
        crate(kit("&bMiner Kit", 2, item("STONE_PICKAXE", 1, 10), item("BREAD", 8, 10)));
        StandInPlayer alex = server.join("Alex");
        give(alex, KEY);
        fillFrom(alex, 1);
        // Slot 0 (emptied by the used bundle) and slot 35 are the two free slots.
        alex.getInventory().clear(35);
        openAndClose(alex);
        assertTrue(server.getDrops().isEmpty(), "dropped: " + server.getDrops());
        assertEquals(1, count(alex, Material.PLAYER_HEAD));
    }

    // ---- preview

    @Test
    void sneakRightClickOpensAPreviewForPlayersAllowedToSeeIt() {
        crate(item("DIAMOND", 3, 10), item("EMERALD", 1, 10));
        // As an operator the player may preview. Sneak-right-click opens a 9-slot preview listing
        // the rewards in order with their counts, and leaves the bundle unused.
        StandInPlayer steve = op("Steve");
        give(steve, KEY);
        server.rightClick(steve, true);
        Inventory preview = gui(steve);
        assertInstanceOf(PreviewGuiSession.class, preview.getHolder());
        assertEquals(9, preview.getSize());
        assertEquals(Material.DIAMOND, preview.getItem(0).getType());
        assertEquals(3, preview.getItem(0).getAmount());
        assertEquals(Material.EMERALD, preview.getItem(1).getType());
        assertEquals(1, bundles(steve));
        assertTrue(server.click(steve, 0, false).isCancelled());
        assertEquals(Material.DIAMOND, preview.getItem(0).getType());

        // A plain player lacks the preview permission, so nothing opens and the bundle stays.
        StandInPlayer alex = server.join("Alex");
        give(alex, KEY);
        server.rightClick(alex, true);
        assertFalse(alex.hasGuiOpen());
        assertEquals(1, bundles(alex));
        assertTrue(plainMessages(alex).contains("You don't have permission to preview this bundle."));
    }

    @Test
    void adminLoreShowsTierAndWeightOnlyInThatPlayersPreview() {
        // Weights 100 and 7 are labelled as "Legendary" and as "Custom (7)" in the admin lore.
        crate(item("DIAMOND", 1, 100), item("EMERALD", 1, 7));
        StandInPlayer steve = op("Steve");
        StandInPlayer alex = op("Alex");
        // Admin lore is switched on for this player only; the other operator's preview stays
        // without lore.
        run(steve, "bundle adminlore");
        for (StandInPlayer player : List.of(steve, alex)) {
            give(player, KEY);
            server.rightClick(player, true);
        }
        assertEquals(List.of("Current Tier: Legendary", "Weight: 100"), lore(gui(steve).getItem(0)));
        assertEquals(List.of("Current Tier: Custom (7)", "Weight: 7"), lore(gui(steve).getItem(1)));
        assertEquals(List.of(), lore(gui(alex).getItem(0)));
        assertEquals(List.of(), lore(gui(alex).getItem(1)));
    }

    @Test
    void previewShowsEachRewardsDescriptionAsLore() {
        StandInPlayer steve = op("Steve");
        // `vote_bundle` and `example_starter` come from the default config written into the fresh
        // data folder.
        give(steve, "vote_bundle");
        server.rightClick(steve, true);
        assertTrue(lore(gui(steve).getItem(1)).contains("Announce command win"), lore(gui(steve).getItem(1)).toString());
        steve.closeInventory();
        steve.getInventory().clear();
        give(steve, "example_starter");
        server.rightClick(steve, true);
        assertEquals(List.of("A basic kit to get you started."), lore(gui(steve).getItem(2)));
    }

    // ---- kit redeem chest

    @Test
    void kitRedeemChestGivesTheKitAndIsUsedUpOutsideCreative() {
        StandInPlayer steve = server.join("Steve");
        // The lower-case kit name still finds the kit, which is announced below as Starter Gear
        // Kit.
        give(steve, "example_starter:starter gear kit");
        assertEquals(Material.PLAYER_HEAD, steve.getInventory().getItem(0).getType());
        server.rightClick(steve, false);
        assertEquals(1, count(steve, Material.STONE_SWORD));
        assertEquals(8, count(steve, Material.BREAD));
        assertEquals(0, count(steve, Material.PLAYER_HEAD));
        assertTrue(plainMessages(steve).contains("You received the kit Starter Gear Kit!"), plainMessages(steve).toString());

        StandInPlayer alex = server.join("Alex");
        // In creative mode the kit is given but the chest stays in the inventory.
        alex.setGameMode(GameMode.CREATIVE);
        give(alex, "example_starter:starter gear kit");
        server.rightClick(alex, false);
        assertEquals(1, count(alex, Material.STONE_SWORD));
        assertEquals(1, count(alex, Material.PLAYER_HEAD));
    }

    @Test
    void kitRedeemChestIsKeptWhenTooFullAndDestroyedWhenItsKitIsGone() {
        StandInPlayer steve = server.join("Steve");
        give(steve, "example_starter:starter gear kit");
        // The chest sits in slot 0 and every other slot is full, so redeeming is refused and the
        // chest is kept.
        fillFrom(steve, 1);
        server.rightClick(steve, false);
        assertTrue(plainMessages(steve).contains("Your inventory is still too full to redeem this kit."));
        assertEquals(1, count(steve, Material.PLAYER_HEAD));
        assertEquals(0, count(steve, Material.STONE_SWORD));

        // Removing the bundle type from the loaded config makes the next right-click delete the
        // chest without giving anything.
        ConfigManager.getConfig().bundleTypes.remove("example_starter");
        server.rightClick(steve, false);
        assertTrue(plainMessages(steve).contains("This kit no longer exists; the chest was removed."));
        assertEquals(0, count(steve, Material.PLAYER_HEAD));
        assertEquals(0, count(steve, Material.STONE_SWORD));
    }
}
