// Stand-in for the Bukkit server API: in-memory, for building and trying the plug-in; not the real server.
package org.bukkit.enchantments;

import java.util.LinkedHashMap;
import java.util.Map;
import org.bukkit.NamespacedKey;

public abstract class Enchantment {
    private static final Map<NamespacedKey, Enchantment> BY_KEY = new LinkedHashMap<>();

    public static final Enchantment UNBREAKING = register("unbreaking");

    private static Enchantment register(String key) {
        Enchantment e = new standin.StandInEnchantment(NamespacedKey.minecraft(key));
        BY_KEY.put(e.getKey(), e);
        return e;
    }

    public abstract NamespacedKey getKey();

    @Deprecated
    public static Enchantment getByKey(NamespacedKey key) { return BY_KEY.get(key); }
}
