// Stand-in for the Bukkit server API: in-memory, for building and trying the plug-in; not the real server.
package standin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;

/**
 * The byte format behind ItemStack.serializeAsBytes/deserializeBytes (our own, not the server's):
 * magic "SIS1", material, amount, then the meta fields. Malformed input throws IllegalArgumentException.
 */
public final class ItemCodec {
    private static final int MAGIC = 0x53495331; // "SIS1"
    private static final int MAX_LEN = 1 << 24;

    private ItemCodec() {}

    public static byte[] encode(ItemStack item) {
        if (item == null || item.getType().isAir() || item.getAmount() <= 0) {
            throw new IllegalArgumentException("Cannot serialize empty ItemStack");
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(MAGIC);
            writeItem(out, item);
            out.flush();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static ItemStack decode(byte[] data) {
        if (data == null) throw new IllegalArgumentException("null data");
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            if (in.readInt() != MAGIC) throw new IllegalArgumentException("Not a serialized ItemStack");
            ItemStack item = readItem(in, 0);
            if (in.available() > 0) throw new IllegalArgumentException("Trailing bytes after ItemStack");
            return item;
        } catch (IOException e) {
            throw new IllegalArgumentException("Malformed ItemStack data: " + e, e);
        }
    }

    private static void writeItem(DataOutputStream out, ItemStack item) throws IOException {
        writeString(out, item.getType().name());
        out.writeInt(item.getAmount());
        StandInItemMeta meta = item.hasItemMeta() ? (StandInItemMeta) item.getItemMeta() : null;
        out.writeBoolean(meta != null);
        if (meta == null) return;
        writeNullable(out, meta.displayName);
        out.writeInt(meta.lore == null ? -1 : meta.lore.size());
        if (meta.lore != null) for (String l : meta.lore) writeString(out, l);
        out.writeInt(meta.enchants.size());
        for (Map.Entry<Enchantment, Integer> e : meta.enchants.entrySet()) {
            writeString(out, e.getKey().getKey().toString());
            out.writeInt(e.getValue());
        }
        out.writeInt(meta.flags.size());
        for (ItemFlag f : meta.flags) writeString(out, f.name());
        out.writeBoolean(false); // unbreakable: the stand-in has no such flag
        out.writeBoolean(false); // no custom model data
        Map<NamespacedKey, Object> pdc = meta.pdc.raw();
        out.writeInt(pdc.size());
        for (Map.Entry<NamespacedKey, Object> e : pdc.entrySet()) {
            writeString(out, e.getKey().toString());
            Object v = e.getValue();
            // Only string and byte values from the data container are encoded and any other stored
            // type throws, whereas the server's item bytes keep every persistent data type.
            if (v instanceof String s) { out.writeByte('S'); writeString(out, s); }
            else if (v instanceof Byte b) { out.writeByte('B'); out.writeByte(b); }
            else throw new IllegalArgumentException("Cannot serialize data value of type " + v.getClass().getName());
        }
        if (meta instanceof StandInBundleMeta bm) {
            out.writeInt(bm.items.size());
            for (ItemStack inner : bm.items) writeItem(out, inner);
        } else {
            out.writeInt(-1);
        }
    }

    private static ItemStack readItem(DataInputStream in, int depth) throws IOException {
        if (depth > 64) throw new IllegalArgumentException("Bundles nested too deep");
        String typeName = readString(in);
        Material type;
        try {
            type = Material.valueOf(typeName);
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("Unknown material " + typeName);
        }
        ItemStack item = new ItemStack(type, in.readInt());
        if (!in.readBoolean()) return item;
        StandInItemMeta meta = StandInItemMeta.forMaterial(type);
        meta.displayName = readNullable(in);
        int loreCount = in.readInt();
        if (loreCount >= 0) {
            meta.lore = new ArrayList<>();
            for (int i = 0; i < count(loreCount); i++) meta.lore.add(readString(in));
        }
        int enchCount = count(in.readInt());
        for (int i = 0; i < enchCount; i++) {
            String key = readString(in);
            Enchantment e = Enchantment.getByKey(NamespacedKey.fromString(key));
            if (e == null) throw new IllegalArgumentException("Unknown enchantment " + key);
            meta.enchants.put(e, in.readInt());
        }
        int flagCount = count(in.readInt());
        for (int i = 0; i < flagCount; i++) meta.flags.add(ItemFlag.valueOf(readString(in)));
        in.readBoolean(); // unbreakable: ignored
        if (in.readBoolean()) in.readInt(); // custom model data: ignored
        int pdcCount = count(in.readInt());
        for (int i = 0; i < pdcCount; i++) {
            String keyText = readString(in);
            NamespacedKey key = NamespacedKey.fromString(keyText);
            if (key == null) throw new IllegalArgumentException("Bad key " + keyText);
            int tag = in.readByte();
            Object v = switch (tag) {
                case 'S' -> readString(in);
                case 'B' -> in.readByte();
                default -> throw new IllegalArgumentException("Bad data tag " + tag);
            };
            meta.pdc.putRaw(key, v);
        }
        int bundleCount = in.readInt();
        if (bundleCount >= 0) {
            if (!(meta instanceof StandInBundleMeta bm)) throw new IllegalArgumentException("Bundle contents on " + type);
            List<ItemStack> items = new ArrayList<>();
            for (int i = 0; i < count(bundleCount); i++) items.add(readItem(in, depth + 1));
            bm.items = items;
        }
        item.setItemMeta(meta);
        return item;
    }

    private static int count(int n) {
        if (n < 0 || n > MAX_LEN) throw new IllegalArgumentException("Bad count " + n);
        return n;
    }

    private static void writeString(DataOutputStream out, String s) throws IOException {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        out.writeInt(b.length);
        out.write(b);
    }

    private static String readString(DataInputStream in) throws IOException {
        int len = in.readInt();
        if (len < 0 || len > in.available()) throw new IllegalArgumentException("Bad string length " + len);
        byte[] b = new byte[len];
        in.readFully(b);
        return new String(b, StandardCharsets.UTF_8);
    }

    private static void writeNullable(DataOutputStream out, String s) throws IOException {
        out.writeBoolean(s != null);
        if (s != null) writeString(out, s);
    }

    private static String readNullable(DataInputStream in) throws IOException {
        return in.readBoolean() ? readString(in) : null;
    }
}
