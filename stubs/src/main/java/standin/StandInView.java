// Stand-in for the Bukkit server API: in-memory, for building and trying the plug-in; not the real server.
package standin;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/**
 * A player's open view. Raw slots of a GUI view: 0..top-1 are the top inventory, then top+0..top+26
 * are player slots 9..35 and top+27..top+35 are the hotbar 0..8. The player's own view (no GUI open)
 * uses the server's crafting layout: 0-4 crafting grid, 5-8 armour (helmet first), 9-35 main,
 * 36-44 hotbar, 45 off hand.
 */
public class StandInView implements InventoryView {
    private final StandInPlayer player;
    private final Inventory top;
    private final boolean crafting;

    StandInView(StandInPlayer player, Inventory top, boolean crafting) {
        this.player = player;
        this.top = top;
        this.crafting = crafting;
    }

    /** True for the player's own (crafting) view, open when no GUI is. */
    public boolean isPlayerOwnView() { return crafting; }

    @Override public Inventory getTopInventory() { return top; }
    @Override public Inventory getBottomInventory() { return player.getInventory(); }
    @Override public HumanEntity getPlayer() { return player; }

    @Override
    public String getTitle() {
        if (crafting) return "Crafting";
        return top instanceof StandInInventory si ? si.getTitle() : "Chest";
    }

    @Override public int countSlots() { return crafting ? 46 : top.getSize() + 36; }

    private void check(int raw) {
        if (raw < 0 || raw >= countSlots()) throw new IndexOutOfBoundsException("Raw slot " + raw + " outside 0.." + (countSlots() - 1));
    }

    @Override
    public Inventory getInventory(int raw) {
        if (raw == OUTSIDE || raw == -1) return null;
        check(raw);
        if (crafting) return raw < 5 ? top : player.getInventory();
        return raw < top.getSize() ? top : player.getInventory();
    }

    @Override
    public int convertSlot(int raw) {
        if (raw < 0) return raw;
        if (crafting) {
            if (raw < 5) return raw;
            if (raw < 9) return 39 - (raw - 5);
            if (raw < 36) return raw;
            if (raw < 45) return raw - 36;
            return 40;
        }
        if (raw < top.getSize()) return raw;
        int r = raw - top.getSize();
        return r < 27 ? r + 9 : r - 27;
    }

    @Override
    public ItemStack getItem(int raw) {
        Inventory inv = getInventory(raw);
        return inv == null ? null : inv.getItem(convertSlot(raw));
    }

    @Override
    public void setItem(int raw, ItemStack item) {
        Inventory inv = getInventory(raw);
        if (inv != null) inv.setItem(convertSlot(raw), item);
        else if (item != null) player.getWorld().dropItemNaturally(player.getLocation(), item);
    }
}
