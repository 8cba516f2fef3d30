// Stand-in for the Bukkit server API: in-memory, for building and trying the plug-in; not the real server.
package standin;

import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;

/** A registered enchantment: just a key and a maximum level. */
public final class StandInEnchantment extends Enchantment {
    private final NamespacedKey key;
    private final int maxLevel;

    public StandInEnchantment(NamespacedKey key, int maxLevel) {
        this.key = key;
        this.maxLevel = maxLevel;
    }

    @Override public NamespacedKey getKey() { return key; }
    @Override public int getMaxLevel() { return maxLevel; }
}
