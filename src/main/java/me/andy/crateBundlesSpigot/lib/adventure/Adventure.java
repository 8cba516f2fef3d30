package me.andy.crateBundlesSpigot.lib.adventure;

/**
 * A class with constants that are useful to Adventure.
 */
public final class Adventure {
    /**
     * The namespace that Adventure's keys are stored under.
     */
    public static final String NAMESPACE = "adventure";

    /**
     * The private constructor blocks instances, since the class holds only constants.
     */
    private Adventure() {}
}
