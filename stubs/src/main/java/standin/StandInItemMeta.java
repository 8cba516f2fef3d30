// Stand-in for the Bukkit server API: in-memory, for building and trying the plug-in; not the real server.
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;

/** Item meta kept as plain fields; ItemStack hands out copies of it. */
public class StandInItemMeta implements ItemMeta {
    String displayName;
    List<String> lore;
    Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    EnumSet<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    StandInDataContainer pdc = new StandInDataContainer();

    public static boolean isBundle(Material m) { return m == Material.BUNDLE || m.name().endsWith("_BUNDLE"); }

    public static StandInItemMeta forMaterial(Material m) { return isBundle(m) ? new StandInBundleMeta() : new StandInItemMeta(); }

    /** A copy of {@code meta} of the meta class that {@code m} uses. */
    public static StandInItemMeta convert(StandInItemMeta meta, Material m) {
        boolean wantBundle = isBundle(m);
        if (wantBundle == (meta instanceof StandInBundleMeta)) return meta.clone();
        StandInItemMeta out = forMaterial(m);
        out.copyBaseFrom(meta);
        return out;
    }

    void copyBaseFrom(StandInItemMeta o) {
        displayName = o.displayName;
        lore = o.lore == null ? null : new ArrayList<>(o.lore);
        enchants = new LinkedHashMap<>(o.enchants);
        flags = EnumSet.copyOf(o.flags);
        pdc = o.pdc.copy();
    }

    public boolean isEmpty() {
        return displayName == null && lore == null && enchants.isEmpty() && flags.isEmpty() && pdc.isEmpty();
    }

    @Override public boolean hasDisplayName() { return displayName != null; }
    @Override public String getDisplayName() { return displayName == null ? "" : displayName; }
    @Override public void setDisplayName(String name) { displayName = name; }
    @Override public boolean hasLore() { return lore != null; }
    @Override public List<String> getLore() { return lore == null ? null : new ArrayList<>(lore); }

    @Override
    public void setLore(List<String> newLore) {
        if (newLore == null || newLore.isEmpty()) { lore = null; return; }
        lore = new ArrayList<>();
        for (String line : newLore) lore.add(line == null ? "" : line);
    }

    /** Levels are not checked (the real server checks them unless ignoreLevelRestriction). */
    @Override
    public boolean addEnchant(Enchantment e, int level, boolean ignoreLevelRestriction) {
        Objects.requireNonNull(e, "Enchantment cannot be null");
        Integer old = enchants.put(e, level);
        return old == null || old != level;
    }

    @Override public boolean removeEnchant(Enchantment e) { return enchants.remove(e) != null; }
    @Override public void addItemFlags(ItemFlag... f) { Collections.addAll(flags, f); }
    @Override public void removeItemFlags(ItemFlag... f) { for (ItemFlag x : f) flags.remove(x); }
    @Override public PersistentDataContainer getPersistentDataContainer() { return pdc; }

    @Override
    public StandInItemMeta clone() {
        try {
            StandInItemMeta c = (StandInItemMeta) super.clone();
            c.copyBaseFrom(this);
            return c;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof StandInItemMeta m) || m.getClass() != getClass()) return false;
        return Objects.equals(displayName, m.displayName) && Objects.equals(lore, m.lore) && enchants.equals(m.enchants)
                && flags.equals(m.flags) && pdc.equals(m.pdc);
    }

    @Override public int hashCode() { return Objects.hash(displayName, lore, enchants, flags, pdc); }

    /** Readable suffix for ItemStack.toString: {@code "name" [lore | lore] {unbreaking=1}}. */
    public String describe() {
        StringBuilder b = new StringBuilder();
        if (displayName != null) b.append(" \"").append(displayName).append('"');
        if (lore != null) b.append(" [").append(String.join(" | ", lore)).append(']');
        if (!enchants.isEmpty()) {
            b.append(" {").append(enchants.entrySet().stream().map(e -> e.getKey().getKey().getKey() + "=" + e.getValue())
                    .collect(Collectors.joining(", "))).append('}');
        }
        return b.toString();
    }
}
