package me.andy.crateBundlesSpigot;

import java.util.Base64;
import java.util.Map;
import java.util.logging.Level;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

/**
 * Text formatting, item tags and item serialization shared by the whole plugin.
 */
public class SpigotUtils {
    // Keys of the item tags, under the plugin's namespace.
    public static final String KEY_BUNDLE_TYPE = "bundle_type";
    public static final String KEY_NO_AUTO_PICKUP = "no_auto_pickup";
    public static final String KEY_KIT_REDEEM_CHEST = "kit_redeem_chest";
    public static final String KEY_KIT_PARENT_BUNDLE = "kit_parent_bundle";
    public static final String KEY_KIT_REWARD_INDEX = "kit_reward_index";
    public static final String KEY_CMD_IDENTIFIER = "cmd_identifier";
    public static final String KEY_REWARD_WEIGHT = "reward_weight";
    public static final String KEY_REWARD_COUNT = "reward_count";
    public static final String KEY_GUI_CONFIG_REWARD_ITEM = "gui_config_reward_item";
    public static final String KEY_GUI_BUNDLE_KEY = "gui_bundle_key";
    public static final String KEY_GUI_REWARD_INDEX = "gui_reward_index";
    public static final String KEY_GUI_IS_SUB_REWARD = "gui_is_sub_reward";
    public static final String KEY_GUI_MULTI_PARENT_INDEX = "gui_multi_parent_index";

    /** Reads '&' codes and '&#RRGGBB' hex colours, as written in the config files. */
    private static final LegacyComponentSerializer AMPERSAND_SERIALIZER = LegacyComponentSerializer.builder()
            .character('&').hexColors().build();
    /** Writes '§' codes, with hex colours in the '§x§R§R§G§G§B§B' form that clients show. */
    private static final LegacyComponentSerializer SECTION_SERIALIZER = LegacyComponentSerializer.builder()
            .character(LegacyComponentSerializer.SECTION_CHAR).hexColors().useUnusualXRepeatedCharacterHexFormat().build();

    public static Component toComponent(String text) {
        // Null reads as an empty string.
        return AMPERSAND_SERIALIZER.deserialize(text != null ? text : "");
    }

    public static LegacyComponentSerializer getLegacySerializer() {
        return SECTION_SERIALIZER;
    }

    public static Component formatConfigurableMessage(String template) {
        return formatConfigurableMessage(template, Map.of());
    }

    /** Replaces each placeholder in the template, then reads its colour codes. */
    public static Component formatConfigurableMessage(String template, Map<String, String> placeholders) {
        String text = template != null ? template : "";
        for (Map.Entry<String, String> entry : placeholders.entrySet()) {
            // Placeholders are replaced before colour codes are read, so codes inside a value
            // colour it too. Because Map.of has no fixed order, a value holding another
            // placeholder may or may not be replaced again. A null value becomes empty.
            text = text.replace(entry.getKey(), entry.getValue() != null ? entry.getValue() : "");
        }
        return toComponent(text);
    }

    /** '&' codes to the '§' codes that item names, lore and chat show. */
    public static String formatColorCodes(String text) {
        // "&aHi" becomes "§aHi", and "&#FF0000" becomes "§x§F§F§0§0§0§0".
        return SECTION_SERIALIZER.serialize(toComponent(text));
    }

    /** The text with every colour and format code, '&' or '§', removed. */
    public static String stripColorCodes(String text) {
        if (text == null) return "";
        // The hex pattern comes first because '#' is not in the single-code class; "&#12AB34"
        // would otherwise be left in. The repeated form "§x§F§F§0§0§0§0" is removed pair by pair.
        // Codes outside the class, like "&z", stay.
        return text.replaceAll("(?i)[&§]#[0-9A-F]{6}|(?i)[&§][0-9A-FK-ORX]", "");
    }

    /**
     * A new key per call, under the plugin's namespace, so it needs the instance that onEnable
     * sets.
     */
    private static NamespacedKey key(String key) {
        return new NamespacedKey(CrateBundlesSpigot.getInstance(), key);
    }

    /** Tags the stack in place and returns it. */
    public static ItemStack setStringPDC(ItemStack stack, String key, String value) {
        return setPDC(stack, key, PersistentDataType.STRING, value);
    }

    /** Tags the stack in place and returns it. */
    public static ItemStack setBooleanPDC(ItemStack stack, String key, boolean value) {
        return setPDC(stack, key, PersistentDataType.BOOLEAN, value);
    }

    private static <T> ItemStack setPDC(ItemStack stack, String key, PersistentDataType<?, T> type, T value) {
        // getItemMeta hands back a copy, so it must be set back onto the stack. A stack without
        // meta, such as AIR, is returned untagged.
        ItemMeta meta = stack.getItemMeta();
        if (meta != null) {
            meta.getPersistentDataContainer().set(key(key), type, value);
            stack.setItemMeta(meta);
        }
        return stack;
    }

    /** The string tag, or null when the stack has none under that key. */
    public static String getStringPDC(ItemStack stack, String key) {
        if (stack == null) return null;
        ItemMeta meta = stack.getItemMeta();
        // The has check is typed, so a key stored under another type, such as BOOLEAN, also gives
        // null.
        if (meta == null || !meta.getPersistentDataContainer().has(key(key), PersistentDataType.STRING)) return null;
        return meta.getPersistentDataContainer().get(key(key), PersistentDataType.STRING);
    }

    public static String itemStackToBase64(ItemStack stack) {
        // Standard Base64 alphabet, which itemStackFromBase64 decodes with the matching decoder.
        return Base64.getEncoder().encodeToString(stack.serializeAsBytes());
    }

    /** AIR for empty input and BARRIER when the data cannot be read. */
    public static ItemStack itemStackFromBase64(String data) {
        if (data == null || data.isEmpty()) return new ItemStack(Material.AIR);
        try {
            // Bad Base64 throws IllegalArgumentException, a RuntimeException, so it is caught here
            // too.
            return ItemStack.deserializeBytes(Base64.getDecoder().decode(data));
        } catch (RuntimeException e) {
            CrateBundlesSpigot.getInstance().getLogger().log(Level.WARNING, "Could not read a stored item: " + e.getMessage());
            // A BARRIER makes an unreadable entry visible instead of giving nothing.
            return new ItemStack(Material.BARRIER);
        }
    }
}
