// Stand-in for the Bukkit server API: in-memory, for building and trying the plug-in; not the real server.
package standin;

import org.bukkit.inventory.PlayerInventory;

/** 41 slots: 0-8 hotbar, 9-35 main, 36-39 boots/leggings/chestplate/helmet, 40 off hand. */
public class StandInPlayerInventory extends StandInInventory implements PlayerInventory {
    private int heldSlot;

    public StandInPlayerInventory(StandInPlayer owner) {
        super(owner, 41, "Inventory");
    }

    @Override protected int storageSize() { return 36; }
    @Override public int getHeldItemSlot() { return heldSlot; }

    @Override
    public void setHeldItemSlot(int slot) {
        if (slot < 0 || slot > 8) throw new IllegalArgumentException("Slot is not between 0 and 8 inclusive");
        heldSlot = slot;
    }
}
