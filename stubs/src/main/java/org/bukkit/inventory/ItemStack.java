// Stand-in for the Bukkit server API: in-memory, for building and trying the plug-in; not the real server.
package org.bukkit.inventory;

import java.util.Objects;
import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;
import standin.ItemCodec;
import standin.StandInItemMeta;

public class ItemStack implements Cloneable {
    private final Material type;
    private int amount;
    private StandInItemMeta meta;

    public ItemStack(Material type) { this(type, 1); }

    public ItemStack(Material type, int amount) {
        this.type = Objects.requireNonNull(type, "Material cannot be null");
        this.amount = amount;
    }

    public Material getType() { return type; }

    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }
    public ItemStack subtract(int qty) { amount -= qty; return this; }
    public boolean isEmpty() { return type.isAir() || amount <= 0; }
    public int getMaxStackSize() { return type.getMaxStackSize(); }

    public ItemMeta getItemMeta() {
        if (type.isAir()) return null;
        return meta == null ? StandInItemMeta.forMaterial(type) : StandInItemMeta.convert(meta, type);
    }

    public boolean hasItemMeta() { return meta != null && !meta.isEmpty(); }

    public boolean setItemMeta(ItemMeta itemMeta) {
        if (itemMeta == null) { meta = null; return true; }
        if (type.isAir()) return false;
        StandInItemMeta copy = StandInItemMeta.convert((StandInItemMeta) itemMeta, type);
        meta = copy.isEmpty() ? null : copy;
        return true;
    }

    public boolean isSimilar(ItemStack other) {
        if (other == null) return false;
        if (other == this) return true;
        return type == other.type && Objects.equals(meta, other.meta);
    }

    public byte[] serializeAsBytes() { return ItemCodec.encode(this); }

    public static ItemStack deserializeBytes(byte[] bytes) { return ItemCodec.decode(bytes); }

    @Override
    public ItemStack clone() {
        try {
            ItemStack copy = (ItemStack) super.clone();
            copy.meta = meta == null ? null : meta.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override public boolean equals(Object o) { return o instanceof ItemStack s && amount == s.amount && isSimilar(s); }
    @Override public int hashCode() { return Objects.hash(type, amount, meta); }

    @Override
    public String toString() {
        // The text is the amount, "x ", the type name and then the meta description, unlike
        // Bukkit's ItemStack{TYPE x amount, meta} form.
        StringBuilder b = new StringBuilder().append(amount).append("x ").append(type.name());
        if (meta != null) b.append(meta.describe());
        return b.toString();
    }
}
