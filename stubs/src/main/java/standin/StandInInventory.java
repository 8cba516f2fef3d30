// Stand-in for the Bukkit server API: in-memory, for building and trying the plug-in; not the real server.
package standin;

import java.util.Arrays;
import java.util.HashMap;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/**
 * Slots hold the very ItemStack objects given to setItem (like the server's mirror stacks); a stored
 * stack that is AIR or has amount &lt;= 0 counts as empty. addItem stores clones. equals is identity.
 */
public class StandInInventory implements Inventory {
    protected final ItemStack[] slots;
    private final InventoryHolder holder;
    private final String title;

    public StandInInventory(InventoryHolder holder, int size, String title) {
        this.slots = new ItemStack[size];
        this.holder = holder;
        this.title = title;
    }

    public String getTitle() { return title; }

    /** Slots that addItem uses (all of them, except for a player's inventory). */
    protected int storageSize() { return slots.length; }

    static boolean empty(ItemStack s) { return s == null || s.getType().isAir() || s.getAmount() <= 0; }

    @Override public int getSize() { return slots.length; }
    @Override public ItemStack getItem(int index) { ItemStack s = slots[index]; return empty(s) ? null : s; }
    /**
     * The argument itself is stored, so later changes to that stack change this slot. The server
     * instead stores a copy of what setItem is given.
     */
    @Override public void setItem(int index, ItemStack item) { slots[index] = item == null || item.getType().isAir() ? null : item; }

    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        if (items == null) throw new IllegalArgumentException("Items cannot be null");
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            ItemStack item = items[i];
            if (item == null) throw new IllegalArgumentException("Item cannot be null");
            if (empty(item)) continue;
            int max = item.getMaxStackSize(); // at most 64, the inventory's limit
            int remaining = item.getAmount();
            for (int s = 0; s < storageSize() && remaining > 0; s++) {
                ItemStack cur = slots[s];
                if (!empty(cur) && cur.isSimilar(item) && cur.getAmount() < max) {
                    int move = Math.min(max - cur.getAmount(), remaining);
                    cur.setAmount(cur.getAmount() + move);
                    remaining -= move;
                }
            }
            for (int s = 0; s < storageSize() && remaining > 0; s++) {
                if (empty(slots[s])) {
                    ItemStack put = item.clone();
                    put.setAmount(Math.min(max, remaining));
                    slots[s] = put;
                    remaining -= put.getAmount();
                }
            }
            if (remaining > 0) {
                // like the server: the argument itself comes back, with its amount set to what did not fit
                item.setAmount(remaining);
                leftover.put(i, item);
            }
        }
        return leftover;
    }

    @Override
    public ItemStack[] getContents() {
        ItemStack[] out = new ItemStack[slots.length];
        for (int i = 0; i < slots.length; i++) out[i] = getItem(i);
        return out;
    }

    @Override public void clear() { Arrays.fill(slots, null); }
    @Override public void clear(int index) { slots[index] = null; }
    @Override public InventoryHolder getHolder() { return holder; }
}
