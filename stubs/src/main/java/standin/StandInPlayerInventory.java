// Stand-in for the Bukkit server API: in-memory, for building and trying the plug-in; not the real server.
package standin;

import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.InventoryType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/** 41 slots: 0-8 hotbar, 9-35 main, 36-39 boots/leggings/chestplate/helmet, 40 off hand. */
public class StandInPlayerInventory extends StandInInventory implements PlayerInventory {
    private final StandInPlayer owner;
    private int heldSlot;

    public StandInPlayerInventory(StandInPlayer owner) {
        super(owner, 41, "Inventory", InventoryType.PLAYER);
        this.owner = owner;
    }

    @Override protected int storageSize() { return 36; }

    @Override
    public ItemStack getItemInMainHand() {
        ItemStack s = getItem(heldSlot);
        return s != null ? s : new ItemStack(Material.AIR, 0);
    }

    @Override public void setItemInMainHand(ItemStack item) { setItem(heldSlot, item); }

    @Override
    public ItemStack getItemInOffHand() {
        ItemStack s = getItem(40);
        return s != null ? s : new ItemStack(Material.AIR, 0);
    }

    @Override public void setItemInOffHand(ItemStack item) { setItem(40, item); }
    @Override public int getHeldItemSlot() { return heldSlot; }

    @Override
    public void setHeldItemSlot(int slot) {
        if (slot < 0 || slot > 8) throw new IllegalArgumentException("Slot is not between 0 and 8 inclusive");
        heldSlot = slot;
    }

    @Override
    public ItemStack[] getArmorContents() {
        return new ItemStack[] {getItem(36), getItem(37), getItem(38), getItem(39)};
    }

    @Override public HumanEntity getHolder() { return owner; }
}
