package me.andy.crateBundlesSpigot.config;

/**
 * A named reward weight with the chat colour it is shown in.
 */
public class RarityTierConfig {
    public String name;
    public int weight;
    /** A ChatColor name, e.g. "GOLD". */
    public String color;

    /**
     * Leaves every field at its default: null name and colour, weight 0.
     */
    public RarityTierConfig() {
    }

    public RarityTierConfig(String name, int weight, String color) {
        this.name = name;
        this.weight = weight;
        this.color = color;
    }
}
