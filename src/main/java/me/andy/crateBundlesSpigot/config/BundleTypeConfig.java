package me.andy.crateBundlesSpigot.config;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Configuration for a bundle type.
 */
public class BundleTypeConfig {
    /**
     * The public fields are what ConfigManager reads and writes through getFields(). A YAML key
     * that is absent or null leaves the initializer value here in place, so these defaults apply
     * to partial entries.
     */
    public String displayName;
    /**
     * Starts empty rather than null, so a bundle entry with no rewards key still has a usable list
     * after loading.
     */
    public List<RewardConfig> rewards = new ArrayList<>();
    @Nullable
    public String broadcastMessage;
    /**
     * When loaded, list items are converted with String.valueOf, so numbers or booleans in YAML
     * become text.
     */
    public List<String> bundleItemLore = new ArrayList<>();

    /**
     * Material ID (without namespace) for the bundle item in inventories.
     * e.g. "BUNDLE", "RED_BUNDLE", "GREEN_BUNDLE"
     */
    public String bundleItemMaterial = "BUNDLE";

    /**
     * String representation of the AnimationStyle enum.
     * e.g. "DEFAULT", "RANDOM_FLASH"
     */
    public String animationStyle = "DEFAULT";

    /**
     * Whether this bundle type should have the enchantment glint effect.
     */
    public boolean hasCosmeticGlint = false;

    /**
     * Cycle item variant index for the opening animation. 0 is default.
     */
    public int itemCycleVariant = 0;

    /**
     * Display style variant for the opening animation GUI.
     */
    public int openingGuiDisplayVariant = 3;

    /**
     * If true, this bundle type requires a specific permission to be opened.
     */
    public boolean requiresPermissionToOpen = false;

    /**
     * The permission node required to open this bundle if requiresPermissionToOpen is true.
     * e.g., "myplugin.bundle.open.premium"
     */
    @Nullable
    public String permissionNodeToOpen = null;
}
