package me.andy.crateBundlesSpigot;

import java.util.List;
import java.util.Random;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

/**
 * The pane animation styles of the crate opening GUI, stored by name in a bundle's
 * animationStyle. CrateOpeningSession draws each one.
 */
public enum AnimationType {
    DEFAULT("Default"),
    AMBIENT_SPARKLE("Ambient Sparkle"),
    ROW_PULSE("Row Pulse"),
    RAINBOW_WAVE("Rainbow Wave"),
    BORDER_CHASE("Border Chase"),
    SPIRAL_IN("Spiral In"),
    SPIRAL_OUT("Spiral Out"),
    RANDOM_FLASH("Random Flash"),
    BLUE_SWEEP("Blue Sweep"),
    CHECKERBOARD_FLASH("Checkerboard Flash"),
    VERTICAL_RAINBOW_WAVE("Vertical Rainbow Wave"),
    DIAGONAL_RAINBOW("Diagonal Rainbow"),
    FADE_CYCLE("Fade Cycle"),
    CENTER_PULSE("Center Pulse"),
    ALTERNATING_ROWS_COLUMNS("Alternating Rows & Columns"),
    INVERTED_BORDER_CHASE("Inverted Border Chase");

    /**
     * Entry 0 is black, so callers that want a colour pick from index 1 on; entries 5, 6 and 7 are
     * the blues of BLUE_SWEEP.
     */
    public static final List<ItemStack> COLORED_PANES = List.of(
            new ItemStack(Material.BLACK_STAINED_GLASS_PANE),
            new ItemStack(Material.RED_STAINED_GLASS_PANE),
            new ItemStack(Material.ORANGE_STAINED_GLASS_PANE),
            new ItemStack(Material.YELLOW_STAINED_GLASS_PANE),
            new ItemStack(Material.LIME_STAINED_GLASS_PANE),
            new ItemStack(Material.CYAN_STAINED_GLASS_PANE),
            new ItemStack(Material.LIGHT_BLUE_STAINED_GLASS_PANE),
            new ItemStack(Material.BLUE_STAINED_GLASS_PANE),
            new ItemStack(Material.PURPLE_STAINED_GLASS_PANE),
            new ItemStack(Material.MAGENTA_STAINED_GLASS_PANE),
            new ItemStack(Material.PINK_STAINED_GLASS_PANE));

    /**
     * One generator shared by every pick, rather than a new one per call.
     */
    private static final Random RANDOM = new Random();

    public final String displayName;

    AnimationType(String displayName) {
        this.displayName = displayName;
    }

    /** Unknown or missing names give DEFAULT. */
    public static AnimationType fromString(String name) {
        if (name == null) return DEFAULT;
        try {
            // Only constant names parse, after trimming and upper-casing. A display name such as
            // "Row Pulse" becomes "ROW PULSE", which is no constant, so it gives DEFAULT.
            return valueOf(name.trim().toUpperCase());
        } catch (IllegalArgumentException e) {
            return DEFAULT;
        }
    }

    /** The style after the named one, wrapping from the last back to the first. */
    public static AnimationType getNext(String name) {
        AnimationType[] all = values();
        // The ordinal wraps with the modulo. INVERTED_BORDER_CHASE is 15, and (15 + 1) % 16 = 0
        // gives DEFAULT. An unknown name counts as DEFAULT, so it gives AMBIENT_SPARKLE.
        return all[(fromString(name).ordinal() + 1) % all.length];
    }

    /** A copy of a random entry of COLORED_PANES. */
    public static ItemStack getRandomPane() {
        // The list entries are shared, so callers get a clone they may change without altering
        // later picks.
        return COLORED_PANES.get(RANDOM.nextInt(COLORED_PANES.size())).clone();
    }

    /**
     * Matches by name suffix, so every dyed pane counts but plain GLASS_PANE does not; null gives
     * false.
     */
    public static boolean isStainedGlassPane(Material material) {
        return material != null && material.name().endsWith("_STAINED_GLASS_PANE");
    }
}
