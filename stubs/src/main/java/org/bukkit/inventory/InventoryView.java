// Stand-in for the Bukkit server API: in-memory, for building and trying the plug-in; not the real server.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public interface InventoryView {
    int OUTSIDE = -999;

    Inventory getTopInventory();
    Inventory getBottomInventory();
    HumanEntity getPlayer();
    String getTitle();
    Inventory getInventory(int rawSlot);
    int convertSlot(int rawSlot);
    int countSlots();
    ItemStack getItem(int rawSlot);
    void setItem(int rawSlot, ItemStack item);
}
