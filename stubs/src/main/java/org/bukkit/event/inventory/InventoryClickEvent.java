// Stand-in for the Bukkit server API: in-memory, for building and trying the plug-in; not the real server.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends InventoryEvent implements Cancellable {
    private final int rawSlot;
    private final int whichSlot;
    private final ClickType click;
    private ItemStack current;
    private boolean cancelled;

    public InventoryClickEvent(InventoryView view, int rawSlot, ClickType click) {
        super(view);
        this.rawSlot = rawSlot;
        this.whichSlot = view.convertSlot(rawSlot);
        this.click = click;
    }

    public HumanEntity getWhoClicked() { return getView().getPlayer(); }
    public int getRawSlot() { return rawSlot; }
    public int getSlot() { return whichSlot; }
    public ClickType getClick() { return click; }
    public boolean isRightClick() { return click.isRightClick(); }
    public boolean isLeftClick() { return click.isLeftClick(); }
    public boolean isShiftClick() { return click.isShiftClick(); }
    public Inventory getClickedInventory() { return rawSlot < 0 ? null : getView().getInventory(rawSlot); }
    public ItemStack getCursor() { return getView().getCursor(); }

    public ItemStack getCurrentItem() {
        if (rawSlot < 0) return current;
        return getView().getItem(rawSlot);
    }

    public void setCurrentItem(ItemStack stack) {
        if (rawSlot < 0) current = stack;
        else getView().setItem(rawSlot, stack);
    }

    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { this.cancelled = cancel; }
}
