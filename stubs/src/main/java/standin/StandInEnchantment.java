// Stand-in for the Bukkit server API: in-memory, for building and trying the plug-in; not the real server.
package standin;

import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;

/** A registered enchantment: just a key. */
public final class StandInEnchantment extends Enchantment {
    private final NamespacedKey key;

    public StandInEnchantment(NamespacedKey key) { this.key = key; }

    @Override public NamespacedKey getKey() { return key; }
}
