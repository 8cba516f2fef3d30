// Stand-in for the Bukkit server API: in-memory, for building and trying the plug-in; not the real server.
package org.bukkit.enchantments;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public abstract class Enchantment implements Keyed {
    private static final Map<NamespacedKey, Enchantment> BY_KEY = new LinkedHashMap<>();

    public static final Enchantment UNBREAKING = register("unbreaking", 3);
    public static final Enchantment SHARPNESS = register("sharpness", 5);
    public static final Enchantment EFFICIENCY = register("efficiency", 5);
    public static final Enchantment PROTECTION = register("protection", 4);
    public static final Enchantment FORTUNE = register("fortune", 3);
    public static final Enchantment LOOTING = register("looting", 3);
    public static final Enchantment MENDING = register("mending", 1);
    public static final Enchantment SILK_TOUCH = register("silk_touch", 1);
    public static final Enchantment POWER = register("power", 5);
    public static final Enchantment INFINITY = register("infinity", 1);

    private static Enchantment register(String key, int maxLevel) {
        Enchantment e = new standin.StandInEnchantment(NamespacedKey.minecraft(key), maxLevel);
        BY_KEY.put(e.getKey(), e);
        return e;
    }

    public abstract int getMaxLevel();
    public int getStartLevel() { return 1; }

    @Deprecated
    public String getName() { return getKey().getKey().toUpperCase(Locale.ROOT); }

    @Deprecated
    public static Enchantment getByKey(NamespacedKey key) { return BY_KEY.get(key); }

    @Deprecated
    public static Enchantment getByName(String name) {
        for (Enchantment e : BY_KEY.values()) if (e.getName().equalsIgnoreCase(name)) return e;
        return null;
    }

    @Deprecated
    public static Enchantment[] values() { return BY_KEY.values().toArray(new Enchantment[0]); }

    static Collection<Enchantment> all() { return BY_KEY.values(); }

    @Override public String toString() { return getName(); }
}
