/*
 * Runs one player's crate-opening screen: a chest inventory whose row count comes from the
 * bundle's display variant, animated by repeated tick() calls after start() has built and opened
 * it. The constructor computes the reward slot and slot groups (border, interior, spiral order,
 * middle strip). start() picks the winning reward by weight, and each tick paints the panes in the
 * configured AnimationType style and then draws the cycling reward items over them. On tick 80 the
 * grid is blacked out and the chosen reward revealed; it is held for 40 ticks, then granted, and
 * then the inventory is closed. onClose and forceClose each end the session at most once and
 * report the player's UUID to the callback, but only onClose grants a reward that has not yet been
 * given.
 */
package me.andy.crateBundlesSpigot.gui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import me.andy.crateBundlesSpigot.AnimationType;
import me.andy.crateBundlesSpigot.CrateBundlesSpigot;
import me.andy.crateBundlesSpigot.SpigotUtils;
import me.andy.crateBundlesSpigot.config.BundleTypeConfig;
import me.andy.crateBundlesSpigot.config.ConfigManager;
import me.andy.crateBundlesSpigot.config.RewardConfig;
import me.andy.crateBundlesSpigot.util.BundleUtils;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class CrateOpeningSession {

    private static final double ITEM_ANIM_SPEED_MULTIPLIER = 1.8;
    private static final int BASE_TICKS_PER_ITEM_CHANGE = 12;
    /**
     * 12 / 1.8 = 6.67, which rounds to a 7-tick step; the max(1, ...) keeps the step at least 1
     * because tick() and applyItemCycleVariant divide by it and take modulo by it.
     */
    private static final int TICKS_PER_ITEM_CHANGE = Math.max(1, (int) Math.round(BASE_TICKS_PER_ITEM_CHANGE / ITEM_ANIM_SPEED_MULTIPLIER)); // Approx. 7

    /**
     * Every pane style multiplies the counter by this factor, giving 4 scaled steps per tick, and
     * colorCycleIndex divides that scaled count by 24, so the shared colour advances once every 6
     * ticks.
     */
    private static final double PANE_ANIM_SPEED_MULTIPLIER = 4.0;
    /**
     * Timeline in tick() calls: items cycle on ticks 1 to 79, the reward is revealed on tick 80
     * and held without animation through tick 120, it is granted on tick 121, and the inventory is
     * closed from tick 131. isFinished turns true after tick 140 once the reward is granted.
     */
    private static final int ROLLING_DURATION_TICKS = 80;
    private static final int POST_ROLL_DISPLAY_TICKS = 40;

    private final Player player;
    private final BundleTypeConfig bundleConfig;
    private final String bundleTypeKey;
    /**
     * Assigned in start(); until then it is null, tick() returns at once and the holder returns
     * null.
     */
    private Inventory inventory;
    /**
     * Shuffled copy of every configured reward, used to choose the item the cycle displays. It
     * includes rewards that fail isValid, while the winner is drawn separately from
     * bundleConfig.rewards by selectWeightedRewardInternal.
     */
    private final List<RewardConfig> possibleRewards;
    private final Consumer<UUID> onSessionEndCallback;
    private final AnimationType paneAnimationStyle;
    private final CrateOpeningHolder inventoryHolder;

    private final int openingGuiDisplayVariant;
    /**
     * 0 shows the cycling item in the reward slot, 1 across the middle strip, 2 over the border
     * and 3 over the interior slots; any other value behaves like 0.
     */
    private final int itemCycleVariant;

    private final int actualRows;
    private static final int COLUMNS = 9;
    private final int inventorySize;
    /**
     * Always column 4 of some row, because calculateFinalRewardSlot adds cols / 2 = 4 to the row
     * start.
     */
    private final int finalRewardSlot;
    /**
     * One generator shared by the tick sound pitch, the AMBIENT_SPARKLE and RANDOM_FLASH rolls and
     * the weighted reward draw.
     */
    private final Random random = new Random();
    /**
     * tick() increments this before any other work, so the first tick sees 1.
     */
    private int ticksElapsed = 0;
    private RewardConfig finalRewardConfig;
    /**
     * rewardGiven prevents a second grant; sessionEnded turns tick() into a no-op and lets onClose
     * and forceClose run their work only once.
     */
    private boolean rewardGiven = false;
    private boolean sessionEnded = false;

    /**
     * Advances with ticksElapsed and, after scaling by PANE_ANIM_SPEED_MULTIPLIER, drives every
     * pane formula and the shared colour index.
     */
    private int generalAnimCounter = 0;
    private int colorCycleIndex = 0;
    private int itemCycleSubTick = 0;
    /**
     * Written by the ALTERNATING_ROWS_COLUMNS style for each slot of a pass; within one tick every
     * slot gets the same values.
     */
    private int altRowColPhase = 0;
    private int altRowColCurrentIndex = 0;

    /**
     * Computed once in the constructor from the fixed geometry; the empty defaults are replaced
     * before any use.
     */
    private List<Integer> borderSlots = Collections.emptyList();
    private List<Integer> innerRingSlots = Collections.emptyList();
    private List<Integer> spiralAnimationOrder = Collections.emptyList();
    private List<Integer> middleStrip5Slots = Collections.emptyList();

    /**
     * Not read or written anywhere.
     */
    private List<Integer> currentlyFlashedSlots = new ArrayList<>();

    // Holder that identifies the crate opening inventory
    private class CrateOpeningHolder implements InventoryHolder {
        /**
         * Returns the outer session's current inventory, so it is null until start() runs.
         */
        @Override
        public Inventory getInventory() {
            return inventory;
        }
    }

    /**
     * Derives geometry in a fixed order: rows, then size, then the reward slot, then the slot
     * groups, since the interior list skips the reward slot and the middle strip is centred on it.
     * Nothing is shown until start() is called.
     */
    public CrateOpeningSession(Player player, BundleTypeConfig bundleConfig, String bundleTypeKey, Consumer<UUID> onSessionEnd) {
        this.player = player;
        this.bundleConfig = bundleConfig;
        this.bundleTypeKey = bundleTypeKey;
        this.onSessionEndCallback = onSessionEnd;
        this.inventoryHolder = new CrateOpeningHolder();

        this.openingGuiDisplayVariant = bundleConfig.openingGuiDisplayVariant;
        this.itemCycleVariant = bundleConfig.itemCycleVariant;

        this.actualRows = getActualRowsFromVariant(this.openingGuiDisplayVariant);
        this.inventorySize = this.actualRows * COLUMNS;

        this.finalRewardSlot = calculateFinalRewardSlot(this.openingGuiDisplayVariant, this.actualRows, COLUMNS);

        // Copying before shuffling leaves bundleConfig.rewards in config order, which the weighted
        // draw walks.
        this.possibleRewards = new ArrayList<>(bundleConfig.rewards);
        if (!this.possibleRewards.isEmpty()) {
            Collections.shuffle(this.possibleRewards);
        }
        this.paneAnimationStyle = AnimationType.fromString(bundleConfig.animationStyle);

        this.borderSlots = generateBorderSlots(this.actualRows, COLUMNS);
        this.innerRingSlots = generateInnerRingSlots(this.actualRows, COLUMNS, this.borderSlots, this.finalRewardSlot);
        this.spiralAnimationOrder = generateSpiralOrder(this.borderSlots, this.innerRingSlots);
        this.middleStrip5Slots = generateMiddleStrip5Slots(this.actualRows, COLUMNS, this.finalRewardSlot);
    }

    public UUID getPlayerId() { return player.getUniqueId(); }

    /**
     * Maps variants 0 to 8 onto 1 to 6 rows; variants with the same row count differ only in the
     * reward row chosen by calculateFinalRewardSlot. Any other value logs a warning and yields 3
     * rows.
     */
    private int getActualRowsFromVariant(int variant) {
        if (variant == 0) return 1;
        if (variant == 1 || variant == 2) return 2;
        if (variant == 3) return 3;
        if (variant == 4 || variant == 5) return 4;
        if (variant == 6) return 5;
        if (variant == 7 || variant == 8) return 6;
        CrateBundlesSpigot.getInstance().getLogger().warning("Unknown openingGuiDisplayVariant: " + variant + ". Defaulting to 3 rows.");
        return 3;
    }

    /**
     * Returns targetRow * 9 + 4. For variant 3, row 1 gives 9 + 4 = 13; an unknown variant gets 3
     * rows, so the default row is (3 - 1) / 2 = 1 and the slot is also 13.
     */
    private int calculateFinalRewardSlot(int guiDisplayVariant, int rows, int cols) {
        int targetRow;
        switch (guiDisplayVariant) {
            case 0: targetRow = 0;
                break; // Single Row: Top row, centered

            case 1: targetRow = 0;
                break; // 2 Rows, item centered on Top row
            case 2: targetRow = 1;
                break; // 2 Rows, item centered on Bottom row

            case 3: targetRow = 1;
                break; // 3 Rows: Middle row (index 1), centered

            case 4: targetRow = 1;
                break; // 4 Rows, item centered on 2nd row (index 1)
            case 5: targetRow = 2;
                break; // 4 Rows, item centered on 3rd row (index 2)

            case 6: targetRow = 2;
                break; // 5 Rows: Middle row (index 2), centered

            case 7: targetRow = 2;
                break; // 6 Rows, item centered on 3rd row (index 2)
            case 8: targetRow = 3;
                break; // 6 Rows, item centered on 4th row (index 3)

            default:
                targetRow = (rows - 1) / 2; // Default: Middle-ish row
                break;
        }
        return targetRow * cols + (cols / 2); // Center column
    }

    /**
     * Lists each outer slot once, clockwise from the top-left corner: top row left to right, right
     * column down, bottom row right to left, left column up. With 3 rows that is 0 to 8, 17, 26
     * down to 18, then 9, 20 slots in all. One row yields only 0 to 8, and two rows yield all 18
     * slots because the side-column loops run zero times.
     */
    private List<Integer> generateBorderSlots(int rows, int cols) {
        List<Integer> slots = new ArrayList<>();
        if (rows <= 0 || cols <= 0) return Collections.unmodifiableList(slots);
        for (int c = 0; c < cols; c++) slots.add(c); // Top row
        for (int r = 1; r < rows - 1; r++) slots.add(r * cols + (cols - 1)); // Right column (from 2nd row down to 2nd to last row)
        if (rows > 1) {
            for (int c = cols - 1; c >= 0; c--) slots.add((rows - 1) * cols + c); // Bottom row
        }
        if (cols > 1) {
            for (int r = rows - 2; r >= 1; r--) slots.add(r * cols); // Left column
        }
        return Collections.unmodifiableList(slots);
    }

    /**
     * Collects every slot off the border except the reward slot, in ascending order; with fewer
     * than 3 rows the list is empty. With 3 rows and the reward at 13 it holds 10, 11, 12, 14, 15
     * and 16. With 6 rows it holds the 28 cells of rows 1 to 4, columns 1 to 7, minus the reward
     * slot, so 27.
     */
    private List<Integer> generateInnerRingSlots(int rows, int cols, List<Integer> border, int finalSlot) {
        List<Integer> slots = new ArrayList<>();
        if (rows <= 2 || cols <= 2) return Collections.unmodifiableList(slots);
        for (int r = 1; r < rows - 1; r++) {
            for (int c = 1; c < cols - 1; c++) {
                int slot = r * cols + c;
                if (slot == finalSlot || border.contains(slot)) continue;
                slots.add(slot);
            }
        }
        Collections.sort(slots);
        return Collections.unmodifiableList(slots);
    }

    /**
     * Border in clockwise order followed by the interior in ascending order. SPIRAL_IN and
     * SPIRAL_OUT light slots by their position in this list, so a slot missing from it, such as an
     * interior reward slot, stays black.
     */
    private List<Integer> generateSpiralOrder(List<Integer> border, List<Integer> inner) {
        List<Integer> combined = new ArrayList<>(border);
        combined.addAll(inner);
        return Collections.unmodifiableList(combined);
    }

    /**
     * Returns five adjacent slots on the reward row, centred on the reward column. With 9 columns
     * and the reward in column 4 this gives columns 2 to 6, for example slots 11 to 15 for reward
     * slot 13. The widening branches move the window when the centre is within two columns of an
     * edge: a centre of 1 first gives 0 to 3, and then the end is pushed to 4.
     */
    private List<Integer> generateMiddleStrip5Slots(int rows, int cols, int finalSlotIn1D) {
        List<Integer> slots = new ArrayList<>();
        if (rows <= 0 || cols < 5) return Collections.unmodifiableList(slots);
        int middleRow = finalSlotIn1D / cols;
        int centerCol = finalSlotIn1D % cols;
        int startCol = Math.max(0, centerCol - 2);
        int endCol = Math.min(cols - 1, centerCol + 2);

        if ((endCol - startCol + 1) < 5) {
            if (startCol == 0) {
                endCol = Math.min(cols - 1, startCol + 4);
            } else if (endCol == cols - 1) {
                startCol = Math.max(0, endCol - 4);
            }
        }
        // If even the widened window is narrower than min(5, cols), the whole reward row is used
        // instead.
        if ((endCol - startCol + 1) < Math.min(5, cols)) {
            for (int c = 0; c < cols; c++) slots.add(middleRow * cols + c);
            return slots;
        }
        for (int c = startCol; c <= endCol; c++) {
            slots.add(middleRow * cols + c);
        }
        return Collections.unmodifiableList(slots);
    }

    public void start() {
        // The title is the bundle display name, or "Crate" when none is set, converted to legacy
        // formatting because the inventory title takes a plain string.
        String displayNameRaw = bundleConfig.displayName != null ? bundleConfig.displayName : "Crate";
        String titleString = SpigotUtils.getLegacySerializer().serialize(SpigotUtils.toComponent(displayNameRaw));

        this.inventory = Bukkit.createInventory(this.inventoryHolder, this.inventorySize, titleString);
        // The winner is fixed here, before any animation, so nothing the cycle displays affects
        // which reward is granted.
        this.finalRewardConfig = selectWeightedRewardInternal();

        // With no valid reward the player gets the error message and the session ends through
        // forceClose, which grants nothing. The inventory was never opened, so forceClose does not
        // close it and only runs the callback.
        if (this.finalRewardConfig == null) {
            player.sendMessage(SpigotUtils.getLegacySerializer().serialize(SpigotUtils.formatConfigurableMessage(ConfigManager.getMessagesConfig().errorCouldNotDetermineRewardForCrate)));
            forceClose();
            return;
        }

        if (!possibleRewards.isEmpty()) {
            // Fills every slot with a clone of palette entry 6 so the screen has content before
            // the first tick paints it.
            ItemStack basePane = AnimationType.COLORED_PANES.get(6).clone();
            for (int i = 0; i < this.inventorySize; i++) {
                this.inventory.setItem(i, basePane);
            }
        }
        player.openInventory(this.inventory);
    }

    /**
     * Advances the session by one step. Panes are painted first and reward items second, so during
     * the roll the items overwrite the panes in their slots on each tick.
     */
    public void tick() {
        if (sessionEnded) return;
        if (inventory == null) return;
        ticksElapsed++;
        generalAnimCounter++;
        if (!AnimationType.COLORED_PANES.isEmpty()) {
            // (int)(counter * 4.0 / 24) equals counter / 6, so the shared colour steps every 6
            // ticks and wraps at the palette size; at counter 13 the index is 52 / 24 = 2.
            colorCycleIndex = ((int)(generalAnimCounter * PANE_ANIM_SPEED_MULTIPLIER / 24)) % AnimationType.COLORED_PANES.size();
        }


        updateAnimatedPanes(ticksElapsed);
        int currentEffectiveTicksPerItemChange = TICKS_PER_ITEM_CHANGE;

        if (ticksElapsed < ROLLING_DURATION_TICKS) {
            applyItemCycleVariant(ticksElapsed, currentEffectiveTicksPerItemChange);
            // A hat sound plays on each step boundary, at ticks 7, 14 and so on up to 77, 11
            // clicks in all, with a pitch from 1.0 to just under 1.5.
            if (ticksElapsed % currentEffectiveTicksPerItemChange == 0 && !possibleRewards.isEmpty()) {
                player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_HAT, 0.5f, 1.0f + random.nextFloat() * 0.5f);
            }
        } else if (ticksElapsed == ROLLING_DURATION_TICKS) {
            if (finalRewardConfig != null) {
                for (int i = 0; i < inventorySize; i++) {
                    inventory.setItem(i, new ItemStack(Material.BLACK_STAINED_GLASS_PANE));
                }
                ItemStack finalStack = createDisplayStackForRule(finalRewardConfig);
                inventory.setItem(finalRewardSlot, finalStack);
                player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 0.8f, 1.0f);
            }
        } else if (ticksElapsed > ROLLING_DURATION_TICKS + POST_ROLL_DISPLAY_TICKS) {
            if (!rewardGiven) {
                giveFinalReward();
            }
            if (player.getOpenInventory().getTopInventory().equals(inventory) && ticksElapsed > ROLLING_DURATION_TICKS + POST_ROLL_DISPLAY_TICKS + 10 && !sessionEnded) {
                player.closeInventory();
            }
        }
    }

    /**
     * The current entry of the shuffled list is repainted every tick, because the pane pass
     * overwrites the slots. At 7-tick steps, ticks 21 to 27 show entry (21 / 7) % n. Unknown
     * variants behave like variant 0.
     */
    private void applyItemCycleVariant(int currentTickGlobal, int effectiveTicksPerChange) {
        if (possibleRewards.isEmpty() || inventory == null) return;

        int numRewards = possibleRewards.size();
        // The entry index is (tick / step) % n; the boundary branch below recomputes the same
        // index and only resets the sub-tick counter.
        RewardConfig baseReward = possibleRewards.get((currentTickGlobal / effectiveTicksPerChange) % numRewards);

        if (currentTickGlobal % effectiveTicksPerChange == 0) {
            itemCycleSubTick = 0;
            int cycleIndex = (currentTickGlobal / effectiveTicksPerChange) % numRewards;
            baseReward = possibleRewards.get(cycleIndex);
        } else {
            // Counts ticks since the last boundary: with a step of 7 it runs from 1 to 6 between
            // changes.
            itemCycleSubTick++;
        }
        // A fresh display stack is built on every tick, and each slot gets its own clone of it.
        ItemStack baseDisplayStack = createDisplayStackForRule(baseReward);

        if (this.itemCycleVariant == 0) {
            inventory.setItem(finalRewardSlot, baseDisplayStack.clone());
        } else if (this.itemCycleVariant == 1) {
            for (int slot : middleStrip5Slots) inventory.setItem(slot, baseDisplayStack.clone());
        } else if (this.itemCycleVariant == 2) {
            // With 1 or 2 rows the border is every slot, the reward slot included, so variant 2
            // fills the whole grid.
            for (int slot : borderSlots) inventory.setItem(slot, baseDisplayStack.clone());
        } else if (this.itemCycleVariant == 3) {
            // With fewer than 3 rows the interior list is empty, so variant 3 shows no item during
            // the roll.
            for (int slot : innerRingSlots) inventory.setItem(slot, baseDisplayStack.clone());
        } else {
            inventory.setItem(finalRewardSlot, baseDisplayStack.clone());
        }
    }

    /**
     * Repaints every slot in the configured style. Its time base is effectivePaneAnimCounter =
     * generalAnimCounter * 4, and every per-style speed divisor below applies to that scaled
     * count.
     */
    private void updateAnimatedPanes(int currentTick) {
        if (inventory == null) return;
        // Ticks 81 to 120 leave the reveal frame untouched, and tick 81 plays the teleport sound
        // once.
        if (ticksElapsed > ROLLING_DURATION_TICKS && ticksElapsed <= ROLLING_DURATION_TICKS + POST_ROLL_DISPLAY_TICKS) {
            if (currentTick == ROLLING_DURATION_TICKS + 1) {
                player.playSound(player.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 1.0f, 2.0f);
            }
            return;
        }
        int effectivePaneAnimCounter = (int)(generalAnimCounter * PANE_ANIM_SPEED_MULTIPLIER);

        for (int i = 0; i < inventorySize; i++) {
            ItemStack paneStack;
            switch (paneAnimationStyle) {
                case DEFAULT:
                    paneStack = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
                    break;

                case AMBIENT_SPARKLE:
                    // The chance per slot, out of 100, is (rows + 1) * 4 / 1.5 truncated: 5 for 1
                    // row, 10 for 3 rows, 18 for 6 rows.
                    if (random.nextInt(100) < Math.max(1, (int) ((2 + (this.actualRows - 1)) * PANE_ANIM_SPEED_MULTIPLIER / 1.5))) {
                        paneStack = AnimationType.getRandomPane();
                        // A black result is replaced by a palette entry drawn from index 1
                        // onwards.
                        if (paneStack.getType() == Material.BLACK_STAINED_GLASS_PANE && !AnimationType.COLORED_PANES.isEmpty()) {
                            paneStack = AnimationType.COLORED_PANES.get(random.nextInt(AnimationType.COLORED_PANES.size() -1) + 1).clone();
                        }
                    } else if (random.nextInt(100) < 5) {
                        paneStack = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
                    } else {
                        // Otherwise a stained glass pane already in the slot is kept, and anything
                        // else becomes air.
                        ItemStack existing = inventory.getItem(i);
                        paneStack = (existing != null && AnimationType.isStainedGlassPane(existing.getType())) ? existing.clone() : new ItemStack(Material.AIR);
                    }
                    break;
                case ROW_PULSE:
                    // Ticks per row step: 1 row gives (int)(2 / 1) = 2 and 3 rows give (int)(2 /
                    // 1.5) = 1. With 3 rows the lit row is (4 * counter) % 3, so rows 1, 2 and 0
                    // on ticks 1, 2 and 3.
                    int pulseRowSpeed = Math.max(1, (int)(2 / Math.max(1, this.actualRows / 2.0)));
                    int pulseRow = (effectivePaneAnimCounter / pulseRowSpeed) % this.actualRows;
                    if (i / COLUMNS == pulseRow) {
                        paneStack = AnimationType.COLORED_PANES.isEmpty() ? new ItemStack(Material.WHITE_STAINED_GLASS_PANE) : AnimationType.COLORED_PANES.get(colorCycleIndex).clone();
                    } else {
                        paneStack = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
                    }
                    break;
                case RAINBOW_WAVE:
                    if (!AnimationType.COLORED_PANES.isEmpty()) {
                        // The colour is the slot index plus (4 * counter) / 5, so neighbouring
                        // slots differ by one palette step, the sequence runs on from one row to
                        // the next, and the pattern shifts by 4 every 5 ticks.
                        int colorIndex = (i + (effectivePaneAnimCounter / 5)) % AnimationType.COLORED_PANES.size();
                        paneStack = AnimationType.COLORED_PANES.get(colorIndex).clone();
                    } else {
                        paneStack = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
                    }
                    break;

                case BORDER_CHASE:
                    if (!borderSlots.isEmpty() && borderSlots.contains(i)) {
                        // (int)(3.0 / 4) is 0, so the max gives 1 and the head moves 4 border
                        // positions per tick; with 20 border slots it sits at positions 4, 8, 12,
                        // 16 and 0 on ticks 1 to 5.
                        int chaseSpeed = Math.max(1, (int) (3.0 / PANE_ANIM_SPEED_MULTIPLIER));
                        int currentChaseIndex = (effectivePaneAnimCounter / chaseSpeed) % borderSlots.size();
                        if (i == borderSlots.get(currentChaseIndex)) {
                            paneStack = AnimationType.COLORED_PANES.isEmpty() ? new ItemStack(Material.WHITE_STAINED_GLASS_PANE) : AnimationType.COLORED_PANES.get(colorCycleIndex).clone();
                        } else {
                            // The slot one place behind the head in border order takes the
                            // previous palette colour; the trail needs at least two colours.
                            int trailIndex = (currentChaseIndex - 1 + borderSlots.size()) % borderSlots.size();
                            if (i == borderSlots.get(trailIndex) && !AnimationType.COLORED_PANES.isEmpty() && AnimationType.COLORED_PANES.size() > 1) {
                                int trailColor = (colorCycleIndex - 1 + AnimationType.COLORED_PANES.size()) % AnimationType.COLORED_PANES.size();
                                paneStack = AnimationType.COLORED_PANES.get(trailColor).clone();
                            } else {
                                paneStack = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
                            }
                        }
                    } else {
                        paneStack = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
                    }
                    break;

                case SPIRAL_IN:
                    if (!spiralAnimationOrder.isEmpty()) {
                        // For 3 rows the order has 26 entries: 26 / 6 = 4, then (int)(4 / 4) = 1,
                        // so the fill index is 4 * counter and the whole spiral is lit by tick 7,
                        // where 28 is capped to 25.
                        int baseSpiralSpeed = Math.max(1, spiralAnimationOrder.size() / Math.max(1, this.actualRows * 2) );
                        int spiralSpeed = Math.max(1, (int) (baseSpiralSpeed / PANE_ANIM_SPEED_MULTIPLIER));


                        int currentSpiralFillIndex = effectivePaneAnimCounter / spiralSpeed;

                        if (currentSpiralFillIndex >= spiralAnimationOrder.size()) currentSpiralFillIndex = spiralAnimationOrder.size() -1;

                        int itemSlotInSpiral = spiralAnimationOrder.indexOf(i);
                        if (itemSlotInSpiral != -1 && itemSlotInSpiral <= currentSpiralFillIndex) {
                            // The colour is half the list position plus the shared colour index,
                            // so each pair of neighbours in the order shares a colour.
                            paneStack = AnimationType.COLORED_PANES.isEmpty() ? new ItemStack(Material.GRAY_STAINED_GLASS_PANE) : AnimationType.COLORED_PANES.get((itemSlotInSpiral / 2 + colorCycleIndex) % AnimationType.COLORED_PANES.size()).clone();
                        } else {
                            paneStack = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
                        }
                    } else {
                        paneStack = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
                    }
                    break;
                case SPIRAL_OUT:
                    if (!spiralAnimationOrder.isEmpty()) {
                        int baseSpiralSpeed = Math.max(1, spiralAnimationOrder.size() / Math.max(1, this.actualRows * 2));
                        int spiralSpeed = Math.max(1, (int) (baseSpiralSpeed / PANE_ANIM_SPEED_MULTIPLIER));

                        // Uses the same speed as SPIRAL_IN, but lighting starts at the end of the
                        // order, the interior, and grows back towards the first border slot;
                        // colours count from the end of the list.
                        int currentSpiralClearIndex = effectivePaneAnimCounter / spiralSpeed;
                        if (currentSpiralClearIndex >= spiralAnimationOrder.size()) currentSpiralClearIndex = spiralAnimationOrder.size() - 1;

                        int itemSlotInSpiral = spiralAnimationOrder.indexOf(i);
                        if (itemSlotInSpiral != -1 && itemSlotInSpiral >= (spiralAnimationOrder.size() - 1 - currentSpiralClearIndex) ) {
                            paneStack = AnimationType.COLORED_PANES.isEmpty() ? new ItemStack(Material.GRAY_STAINED_GLASS_PANE) : AnimationType.COLORED_PANES.get(((spiralAnimationOrder.size() -1 - itemSlotInSpiral) / 2 + colorCycleIndex) % AnimationType.COLORED_PANES.size()).clone();
                        } else {
                            paneStack = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
                        }
                    } else {
                        paneStack = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
                    }
                    break;
                case RANDOM_FLASH:
                    int flashInterval = 1;
                    if (effectivePaneAnimCounter % flashInterval == 0) {
                        paneStack = AnimationType.getRandomPane();
                    } else {
                        ItemStack currentPaneInSlot = inventory.getItem(i);
                        boolean currentIsEmpty = (currentPaneInSlot == null || currentPaneInSlot.getType() == Material.AIR);
                        if (!currentIsEmpty && random.nextInt(2) != 0) {
                            paneStack = currentPaneInSlot.clone();
                        } else {
                            paneStack = (random.nextInt(2) == 0) ? AnimationType.getRandomPane() : new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
                        }
                    }
                    break;
                case BLUE_SWEEP:
                    // Needs at least 8 palette entries because it cycles entries 6, 7 and 5.
                    if (!AnimationType.COLORED_PANES.isEmpty() && AnimationType.COLORED_PANES.size() >= 8) {
                        List<ItemStack> blueSweepPanes = Arrays.asList(AnimationType.COLORED_PANES.get(6), AnimationType.COLORED_PANES.get(7), AnimationType.COLORED_PANES.get(5));
                        // With 27 slots: 27 / 6 = 4, then (int)(4 / 4) = 1, so the offset grows by
                        // 4 per tick, which is 1 modulo 3 and moves the pattern one slot. With 54
                        // slots the speed is (int)(9 / 4) = 2 and the offset grows by 2 per tick.
                        int baseSweepSpeed = Math.max(1, inventorySize / (blueSweepPanes.size() * 2));
                        int sweepSpeed = Math.max(1, (int) (baseSweepSpeed / PANE_ANIM_SPEED_MULTIPLIER));


                        int colorIdx = (i + (effectivePaneAnimCounter / sweepSpeed)) % blueSweepPanes.size();
                        paneStack = blueSweepPanes.get(colorIdx).clone();
                    } else {
                        paneStack = new ItemStack(Material.BLUE_STAINED_GLASS_PANE);
                    }
                    break;
                case CHECKERBOARD_FLASH:
                    int rowCB = i / COLUMNS;
                    int colCB = i % COLUMNS;
                    boolean isEvenSquareCB = (rowCB + colCB) % 2 == 0;
                    int baseCheckerSpeedCB = 16;

                    // 16 / 4.0 = 4 scaled steps, which is one tick, so the two colours swap on
                    // every tick.
                    int checkerSpeedCB = Math.max(1, (int) (baseCheckerSpeedCB / PANE_ANIM_SPEED_MULTIPLIER));

                    // The scaled count divided by 4 is the tick count, so the parity flips each
                    // tick. Squares whose (row + column) parity matches it take the current colour
                    // and the rest take the next one.
                    boolean swapColorsCB = (effectivePaneAnimCounter / checkerSpeedCB) % 2 == 0;
                    if (AnimationType.COLORED_PANES.size() >= 2) {
                        ItemStack color1 = AnimationType.COLORED_PANES.get(colorCycleIndex % AnimationType.COLORED_PANES.size());
                        ItemStack color2 = AnimationType.COLORED_PANES.get((colorCycleIndex + 1) % AnimationType.COLORED_PANES.size());
                        paneStack = (isEvenSquareCB == swapColorsCB) ? color1.clone() : color2.clone();
                    } else if (!AnimationType.COLORED_PANES.isEmpty()) {
                        paneStack = AnimationType.COLORED_PANES.get(0).clone();
                    } else {
                        paneStack = new ItemStack(Material.WHITE_STAINED_GLASS_PANE);
                    }
                    break;

                case VERTICAL_RAINBOW_WAVE:
                    if (!AnimationType.COLORED_PANES.isEmpty()) {
                        // The colour depends only on the column, so each column is a single
                        // colour, shifting by 4 every 5 ticks.
                        int vColorIndex = (i % COLUMNS + (effectivePaneAnimCounter / 5)) % AnimationType.COLORED_PANES.size();
                        paneStack = AnimationType.COLORED_PANES.get(vColorIndex).clone();
                    } else {
                        paneStack = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
                    }
                    break;
                case DIAGONAL_RAINBOW:
                    if (!AnimationType.COLORED_PANES.isEmpty()) {
                        // The divisor 4 cancels the scale, so the offset is the counter itself.
                        // Slots with the same row + column, the anti-diagonals, share a colour
                        // that moves one step per tick.
                        int diagIndex = ((i / COLUMNS) + (i % COLUMNS) + (effectivePaneAnimCounter / 4)) % AnimationType.COLORED_PANES.size();
                        paneStack = AnimationType.COLORED_PANES.get(diagIndex).clone();
                    } else {
                        paneStack = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
                    }
                    break;
                case FADE_CYCLE:
                    if (!AnimationType.COLORED_PANES.isEmpty()) {
                        int baseFadeSpeed = 36;
                        // (int)(36 / 4) = 9. The whole grid shows one colour, index (4 * counter)
                        // / 9, which changes at counters 3, 5, 7, 9 and so on.
                        int fadeSpeed = Math.max(1, (int) (baseFadeSpeed / PANE_ANIM_SPEED_MULTIPLIER));
                        int fadeColor = (effectivePaneAnimCounter / fadeSpeed) % AnimationType.COLORED_PANES.size();
                        paneStack = AnimationType.COLORED_PANES.get(fadeColor).clone();
                    } else {
                        paneStack = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
                    }
                    break;
                case CENTER_PULSE:
                    int basePulseSpeedCP = 3;

                    // (int)(3 / 4) is 0, so the max sets the speed to 1 and the wave index is 4 *
                    // counter.
                    int pulseSpeedCP = Math.max(1, (int) (basePulseSpeedCP / PANE_ANIM_SPEED_MULTIPLIER));

                    int centerRowVisualCP = this.finalRewardSlot / COLUMNS;
                    int centerColVisualCP = this.finalRewardSlot % COLUMNS;
                    int currentSlotRowCP = i / COLUMNS;
                    int currentSlotColCP = i % COLUMNS;
                    int manhattanDistanceCP = Math.abs(currentSlotRowCP - centerRowVisualCP) + Math.abs(currentSlotColCP - centerColVisualCP);
                    int pulseWaveCP = effectivePaneAnimCounter / pulseSpeedCP;

                    // This is the largest Manhattan distance from the reward slot: for 3 rows with
                    // the reward at 13 it is 1 + 4 = 5.
                    int maxDistRowCP = Math.max(centerRowVisualCP, this.actualRows - 1 - centerRowVisualCP);
                    int maxDistColCP = Math.max(centerColVisualCP, COLUMNS - 1 - centerColVisualCP);
                    int maxManhattanDistanceCP = Math.max(1, maxDistRowCP + maxDistColCP);

                    // Only the diamond at distance (4 * counter) % (max + 1) is lit. With a max of
                    // 5, counters 1, 2 and 3 light distances 4, 2 and 0, the last being the reward
                    // slot alone.
                    if (!AnimationType.COLORED_PANES.isEmpty() && manhattanDistanceCP == (pulseWaveCP % (maxManhattanDistanceCP +1 ))) {
                        paneStack = AnimationType.COLORED_PANES.get(colorCycleIndex).clone();
                    } else {
                        paneStack = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
                    }
                    break;

                case ALTERNATING_ROWS_COLUMNS:
                    int baseAnimSpeedAC = 4;

                    int animSpeedAC = Math.max(1, (int) (baseAnimSpeedAC / PANE_ANIM_SPEED_MULTIPLIER));

                    // The speed is 1 and a phase lasts max(rows, 9) / 2 = 4 scaled steps, which is
                    // one tick, so rows (even counter) and columns (odd counter) alternate every
                    // tick.
                    int phaseDurationAC = Math.max(1, Math.max(this.actualRows, COLUMNS) / 2) * animSpeedAC;
                    if (phaseDurationAC == 0) phaseDurationAC = animSpeedAC;

                    if ((effectivePaneAnimCounter / phaseDurationAC) % 2 == 0) {
                        altRowColPhase = 0;
                        // The lit row is (4 * counter) % rows, so counter 2 with 3 rows lights row
                        // 2; the lit column is (4 * counter) % 9, for example column 3 at counter
                        // 3.
                        altRowColCurrentIndex = (effectivePaneAnimCounter / animSpeedAC) % this.actualRows;
                    } else {
                        altRowColPhase = 1;
                        altRowColCurrentIndex = (effectivePaneAnimCounter / animSpeedAC) % COLUMNS;
                    }

                    if (!AnimationType.COLORED_PANES.isEmpty()) {
                        if (altRowColPhase == 0) {
                            paneStack = (i / COLUMNS == altRowColCurrentIndex) ? AnimationType.COLORED_PANES.get(colorCycleIndex).clone() : new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
                        } else {
                            paneStack = (i % COLUMNS == altRowColCurrentIndex) ? AnimationType.COLORED_PANES.get(colorCycleIndex).clone() : new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
                        }
                    } else {
                        paneStack = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
                    }
                    break;

                case INVERTED_BORDER_CHASE:
                    // Chases through the interior slots in ascending order, so the head scans row
                    // by row, 4 positions per tick. Other interior slots are grey and everything
                    // outside them black; with fewer than 3 rows the whole grid is black.
                    if (!innerRingSlots.isEmpty() && innerRingSlots.contains(i)) {
                        int invChaseSpeed = Math.max(1, (int) (3.0 / PANE_ANIM_SPEED_MULTIPLIER));

                        int currentInvertedChaseIndex = (effectivePaneAnimCounter / invChaseSpeed) % innerRingSlots.size();
                        if (i == innerRingSlots.get(currentInvertedChaseIndex)) {
                            paneStack = AnimationType.COLORED_PANES.isEmpty() ? new ItemStack(Material.WHITE_STAINED_GLASS_PANE) : AnimationType.COLORED_PANES.get(colorCycleIndex).clone();
                        } else {
                            int trailInvertedIndex = (currentInvertedChaseIndex - 1 + innerRingSlots.size()) % innerRingSlots.size();
                            if (i == innerRingSlots.get(trailInvertedIndex) && !AnimationType.COLORED_PANES.isEmpty() && AnimationType.COLORED_PANES.size() > 1) {
                                int trailInvertedColor = (colorCycleIndex - 1 + AnimationType.COLORED_PANES.size()) % AnimationType.COLORED_PANES.size();
                                paneStack = AnimationType.COLORED_PANES.get(trailInvertedColor).clone();
                            } else {
                                paneStack = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
                            }
                        }
                    } else {
                        paneStack = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
                    }
                    break;
                // Any style not handled above shows plain light grey panes.
                default:
                    paneStack = new ItemStack(Material.LIGHT_GRAY_STAINED_GLASS_PANE);
            }
            // The pane replaces whatever is in the slot, cycle items included; during the roll
            // applyItemCycleVariant repaints them straight afterwards.
            inventory.setItem(i, paneStack);
        }
    }


    /**
     * Draws the winner from the valid rewards in config order by cumulative weight. With weights
     * 5, 3 and 2 the total is 10, so a roll of 0 to 4 picks the first, 5 to 7 the second and 8 to
     * 9 the third. A total of zero or less returns the first valid reward, and null means there is
     * no valid reward.
     */
    private RewardConfig selectWeightedRewardInternal() {
        if (bundleConfig.rewards == null || bundleConfig.rewards.isEmpty()) return null;
        List<RewardConfig> validRewards = bundleConfig.rewards.stream().filter(RewardConfig::isValid).collect(Collectors.toList());
        if (validRewards.isEmpty()) return null;
        int totalWeight = validRewards.stream().mapToInt(r -> r.weight).sum();
        if (totalWeight <= 0) return validRewards.get(0);
        int randomNumber = random.nextInt(totalWeight);
        int currentWeight = 0;
        for (RewardConfig reward : validRewards) {
            currentWeight += reward.weight;
            if (randomNumber < currentWeight) return reward;
        }
        // Reached only when the loop finds no match; it returns the last valid reward.
        return validRewards.get(validRewards.size() - 1);
    }

    /**
     * Hands the reward to the session manager and marks it given before broadcasting, so later
     * calls do nothing. Then, if the bundle has a broadcast message, it sends that message to
     * everyone with %player% and %reward% filled in.
     */
    private void giveFinalReward() {
        if (finalRewardConfig != null && !rewardGiven) {
            CrateBundlesSpigot.getInstance().getSessionManager().giveRewardToPlayer(player, finalRewardConfig);
            rewardGiven = true;
            if (bundleConfig.broadcastMessage != null && !bundleConfig.broadcastMessage.isEmpty()) {
                String broadcast = bundleConfig.broadcastMessage.replace("%player%", player.getName());
                // The reward name falls back to its type when no display name is set.
                String rewardName = finalRewardConfig.displayName != null ? finalRewardConfig.displayName : finalRewardConfig.type;
                broadcast = broadcast.replace("%reward%", SpigotUtils.formatColorCodes(rewardName));
                Bukkit.broadcastMessage(SpigotUtils.getLegacySerializer().serialize(SpigotUtils.toComponent(broadcast)));
            }
        }
    }

    /**
     * Builds the icon shown for a reward. ITEM uses its material, replaced by the decoded base64
     * stack when that stack is neither air nor a barrier; COMMAND shows paper and MULTI a chest.
     * Any other type, a null type or an unresolved material shows a barrier. The display name is
     * then set to the reward's name, or to the material's enum name, even on a decoded stack.
     */
    private ItemStack createDisplayStackForRule(RewardConfig reward) {
        ItemStack displayStack = new ItemStack(Material.BARRIER);
        if ("ITEM".equalsIgnoreCase(reward.type)) {
            Material mat = BundleUtils.getMaterialFromId(reward.item);
            if (mat != null) {
                displayStack = new ItemStack(mat, 1);
                if (reward.nbt != null) {
                    ItemStack nbtStack = SpigotUtils.itemStackFromBase64(reward.nbt);
                    if (nbtStack.getType() != Material.AIR && nbtStack.getType() != Material.BARRIER) {
                        displayStack = nbtStack.clone();
                    }
                }
            }
        } else if ("COMMAND".equalsIgnoreCase(reward.type)) {
            displayStack = new ItemStack(Material.PAPER);
        } else if ("MULTI".equalsIgnoreCase(reward.type)) {
            displayStack = new ItemStack(Material.CHEST);
        }
        ItemMeta meta = displayStack.getItemMeta();
        if (meta != null) {
            String name = reward.displayName != null ? reward.displayName : displayStack.getType().name();
            meta.setDisplayName(SpigotUtils.getLegacySerializer().serialize(SpigotUtils.toComponent(name)));
            displayStack.setItemMeta(meta);
        }
        return displayStack;
    }

    /**
     * Ends the session once. A player who closes early still gets the reward if it has not been
     * granted, and then the callback receives the UUID; tick() returns at once from then on.
     */
    public void onClose() {
        if (sessionEnded) return;
        sessionEnded = true;
        if (!rewardGiven && finalRewardConfig != null) giveFinalReward();
        onSessionEndCallback.accept(player.getUniqueId());
    }

    /**
     * Ends the session without granting anything. sessionEnded is set before the inventory is
     * closed, so an onClose call that follows returns at its guard and grants nothing.
     */
    public void forceClose() {
        if (!sessionEnded) {
            sessionEnded = true;
            if (player.getOpenInventory().getTopInventory().equals(inventory)) {
                player.closeInventory();
            }
            onSessionEndCallback.accept(player.getUniqueId());
        }
    }

    /**
     * True once the session has ended, or once the reward is granted and more than 140 ticks have
     * passed even though the session has not ended.
     */
    public boolean isFinished() { return sessionEnded || (rewardGiven && ticksElapsed > ROLLING_DURATION_TICKS + POST_ROLL_DISPLAY_TICKS + 20); }
    public boolean isRewardGivenMarked() { return rewardGiven; }
}
