package me.andy.crateBundlesSpigot.config;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * One reward of a bundle: an ITEM, a COMMAND, or a MULTI kit whose sub-rewards are all granted.
 * ConfigManager reads and writes the public fields by reflection.
 */
public class RewardConfig {
    /** "ITEM", "COMMAND" or "MULTI". */
    public String type;
    /** Material id of an ITEM reward, e.g. "DIAMOND". */
    @Nullable
    public String item;
    /**
     * One of the item unless the config sets a count.
     */
    public int count = 1;
    /** Base64 of a whole serialized stack, which replaces the plain material when present. */
    @Nullable
    public String nbt;
    /** Command of a COMMAND reward, without the leading '/'; %player% is replaced. */
    @Nullable
    public String command;
    @Nullable
    public String description;
    @Nullable
    public String displayName;
    @Nullable
    public String commandPreviewText;
    /** Whether a COMMAND reward is dispatched by the console instead of the player. */
    public boolean runByServer = true;
    /**
     * The draw weight used when the config gives none.
     */
    public int weight = 10;
    @Nullable
    public String displayIconItemId;
    @Nullable
    public String displayIconNbt;
    @Nullable
    public List<RewardConfig> subRewards;

    /**
     * A reward can be drawn when its type is known; a kit needs at least one sub-reward. Missing
     * materials or commands are reported when the reward is given.
     */
    public boolean isValid() {
        // Types are matched ignoring case, so "item" counts. A null type is never valid.
        if ("ITEM".equalsIgnoreCase(type) || "COMMAND".equalsIgnoreCase(type)) return true;
        // A MULTI with null or empty subRewards is refused; the sub-rewards' own validity is not
        // checked here.
        return "MULTI".equalsIgnoreCase(type) && subRewards != null && !subRewards.isEmpty();
    }
}
