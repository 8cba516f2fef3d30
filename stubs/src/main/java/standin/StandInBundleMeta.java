// Stand-in for the Bukkit server API: in-memory, for building and trying the plug-in; not the real server.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BundleMeta;

/** Meta of BUNDLE and the coloured bundles: item meta plus the stacks inside. */
public class StandInBundleMeta extends StandInItemMeta implements BundleMeta {
    List<ItemStack> items = new ArrayList<>();

    List<ItemStack> getItems() {
        List<ItemStack> out = new ArrayList<>();
        for (ItemStack i : items) out.add(i.clone());
        return out;
    }

    @Override
    public void setItems(List<ItemStack> newItems) {
        items = new ArrayList<>();
        if (newItems != null) for (ItemStack i : newItems) addItem(i);
    }

    /**
     * Null or empty stacks are skipped silently here, while the server's bundle meta rejects a
     * null or air item with IllegalArgumentException.
     */
    void addItem(ItemStack item) {
        if (item != null && !item.isEmpty()) items.add(item.clone());
    }

    @Override public boolean isEmpty() { return super.isEmpty() && items.isEmpty(); }

    @Override
    public StandInBundleMeta clone() {
        StandInBundleMeta c = (StandInBundleMeta) super.clone();
        c.items = getItems();
        return c;
    }

    @Override public boolean equals(Object o) { return super.equals(o) && items.equals(((StandInBundleMeta) o).items); }
    @Override public int hashCode() { return super.hashCode() * 31 + items.hashCode(); }

    @Override
    public String describe() {
        String base = super.describe();
        if (items.isEmpty()) return base;
        return base + " (contains: " + items.stream().map(ItemStack::toString).collect(Collectors.joining(", ")) + ")";
    }
}
