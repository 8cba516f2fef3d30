/*
 * Builds and recognizes the plugin's tagged items, and checks ahead of time whether a kit's
 * rewards would fit. Bundle items and kit redeem chests get their identity from persistent data
 * tags written through SpigotUtils, and getBundleType and isCrateBundle read the bundle-type tag
 * back, so any material counts as a crate bundle once tagged. Names and lore go through
 * SpigotUtils.toComponent and then the legacy serializer before being set as strings.
 * canPlayerHoldAllKitRewards places a reward list into cloned copies of the main inventory, so the
 * check itself never changes the real inventory.
 */
package me.andy.crateBundlesSpigot.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.logging.Level;
import java.util.stream.Collectors;

import me.andy.crateBundlesSpigot.CrateBundlesSpigot;
import me.andy.crateBundlesSpigot.SpigotUtils;
import me.andy.crateBundlesSpigot.config.BundleTypeConfig;
import me.andy.crateBundlesSpigot.config.ConfigManager;
import me.andy.crateBundlesSpigot.config.RewardConfig;
import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.BundleMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.jetbrains.annotations.Nullable;

public class BundleUtils {
    /**
     * Slots 0 to 35 of the inventory contents, the hotbar plus main storage; armour and off-hand
     * slots are left out of the space check.
     */
    private static final int PLAYER_MAIN_INVENTORY_SIZE = 36;

    /**
     * Raw formatted text, converted through SpigotUtils.toComponent and the legacy serializer each
     * time a redeem chest is built.
     */
    public static final String KIT_REDEEM_CHEST_DISPLAY_NAME_RAW = "&#FFA500Kit Redeem Chest";
    public static final String KIT_REDEEM_CHEST_LORE2_RAW = "&aRight click to redeem";

    /**
     * Builds a tagged bundle item whose material, lore and glint come from the bundle type's
     * config entry; with no entry for bundleType it still gets both tags and the name, but stays a
     * plain BUNDLE with no lore.
     */
    public static ItemStack createBundleItemStack(String bundleType, int amount, String customNameRaw) {
        Material bundleMaterial = Material.BUNDLE;
        BundleTypeConfig bundleTypeConfig = ConfigManager.getConfig().bundleTypes.get(bundleType);

        if (bundleTypeConfig != null && bundleTypeConfig.bundleItemMaterial != null) {
            try {
                // Upper-casing before stripping the namespace lets any casing work, e.g.
                // "minecraft:shulker_box" becomes "SHULKER_BOX"; an unknown name throws and falls
                // back below.
                bundleMaterial = Material.valueOf(bundleTypeConfig.bundleItemMaterial.toUpperCase().replace("MINECRAFT:", ""));
            } catch (IllegalArgumentException e) {
                CrateBundlesSpigot.getInstance().getLogger().log(Level.WARNING, "Configured bundleItemMaterial '" + bundleTypeConfig.bundleItemMaterial + "' for bundle type '" + bundleType + "' is not a valid Bukkit Material. Defaulting to BUNDLE.");
                bundleMaterial = Material.BUNDLE;
            }
        }

        ItemStack bundleStack = new ItemStack(bundleMaterial, amount);
        // The tags are written before the meta is read on the lines below, so the later
        // setItemMeta carries them along instead of replacing them with untagged meta.
        bundleStack = SpigotUtils.setStringPDC(bundleStack, SpigotUtils.KEY_BUNDLE_TYPE, bundleType);
        bundleStack = SpigotUtils.setBooleanPDC(bundleStack, SpigotUtils.KEY_NO_AUTO_PICKUP, true);

        ItemMeta meta = bundleStack.getItemMeta();
        if (meta != null) {
            // ItemMeta.setDisplayName takes legacy-formatted text, so the component is serialized
            // back to a string.
            String legacyName = SpigotUtils.getLegacySerializer().serialize(SpigotUtils.toComponent(customNameRaw));
            meta.setDisplayName(legacyName);

            if (bundleTypeConfig != null) {
                // A missing or empty lore list leaves the item's lore as it is rather than
                // clearing it.
                if (bundleTypeConfig.bundleItemLore != null && !bundleTypeConfig.bundleItemLore.isEmpty()) {
                    // Skip null lore lines before converting them to components
                    List<Component> loreComponents = bundleTypeConfig.bundleItemLore.stream()
                            .filter(Objects::nonNull)
                            .map(SpigotUtils::toComponent).collect(Collectors.toList());
                    List<String> legacyLore = loreComponents.stream().map(c -> SpigotUtils.getLegacySerializer().serialize(c)).collect(Collectors.toList());
                    meta.setLore(legacyLore);
                }
                // --- COSMETIC GLINT LOGIC ---
                if (bundleTypeConfig.hasCosmeticGlint) {
                    // The true argument lets the level ignore the enchantment's normal limits.
                    meta.addEnchant(Enchantment.UNBREAKING, 1, true); // Purely visual enchantment
                    meta.addItemFlags(ItemFlag.HIDE_ENCHANTS); // Hide enchantment text
                } else {
                    // Ensure any existing glint is removed if not explicitly true
                    meta.removeEnchant(Enchantment.UNBREAKING);
                    meta.removeItemFlags(ItemFlag.HIDE_ENCHANTS);
                }
                // --- END COSMETIC GLINT LOGIC ---
            }

            // Ensure contents are clear
            if (meta instanceof BundleMeta bundleMeta) {
                // Runs only when the chosen material yields BundleMeta; a configured non-bundle
                // material skips this step.
                bundleMeta.setItems(null);
            }

            bundleStack.setItemMeta(meta);
        }

        return bundleStack;
    }

    /**
     * Null or any air stack gives empty without reading tags, and a stack without the bundle-type
     * tag also gives empty.
     */
    public static Optional<String> getBundleType(ItemStack stack) {
        if (stack == null || stack.getType().isAir()) {
            return Optional.empty();
        }

        String type = SpigotUtils.getStringPDC(stack, SpigotUtils.KEY_BUNDLE_TYPE);
        return Optional.ofNullable(type);
    }

    public static boolean isCrateBundle(ItemStack stack) {
        return getBundleType(stack).isPresent();
    }

    /**
     * Builds one player head that points back to a single MULTI reward: the tags store the parent
     * bundle key and the reward's index, and the lore shows the reward name above the redeem hint.
     */
    public static ItemStack createKitRedeemChest(String parentBundleKey, int multiRewardIndex, String multiRewardNameRaw) {
        ItemStack chestStack = new ItemStack(Material.PLAYER_HEAD, 1);
        ItemMeta meta = chestStack.getItemMeta();

        if (meta != null) {
            String legacyNameChest = SpigotUtils.getLegacySerializer().serialize(SpigotUtils.toComponent(KIT_REDEEM_CHEST_DISPLAY_NAME_RAW));
            meta.setDisplayName(legacyNameChest);

            List<Component> loreComponents = new ArrayList<>();
            loreComponents.add(SpigotUtils.toComponent(multiRewardNameRaw));
            loreComponents.add(SpigotUtils.toComponent(KIT_REDEEM_CHEST_LORE2_RAW));

            List<String> legacyLore = loreComponents.stream().map(c -> SpigotUtils.getLegacySerializer().serialize(c)).collect(Collectors.toList());

            meta.setLore(legacyLore);
            // The name and lore go onto chestStack before the tag calls, which read its meta back.
            chestStack.setItemMeta(meta);
            // Each call's returned meta replaces the previous value of meta, so only the meta read
            // back after the last tag call is written by the final setItemMeta.
            meta = SpigotUtils.setBooleanPDC(chestStack, SpigotUtils.KEY_KIT_REDEEM_CHEST, true).getItemMeta();
            meta = SpigotUtils.setStringPDC(chestStack, SpigotUtils.KEY_KIT_PARENT_BUNDLE, parentBundleKey).getItemMeta();
            // The index is stored as its decimal string, e.g. 3 becomes "3", so it has to be
            // parsed back when read.
            meta = SpigotUtils.setStringPDC(chestStack, SpigotUtils.KEY_KIT_REWARD_INDEX, String.valueOf(multiRewardIndex)).getItemMeta();

            chestStack.setItemMeta(meta);
        }

        return chestStack;
    }

    /**
     * Converts a material ID string (e.g., "minecraft:stone") to a Bukkit Material enum.
     * @param materialId The string ID from the config.
     * @return The corresponding Material enum, or null if not found.
     */
    @Nullable
    public static Material getMaterialFromId(@Nullable String materialId) {
        if (materialId == null || materialId.isEmpty()) {
            return null;
        }
        try {
            // Upper-casing before the replace handles any casing of the namespace, so
            // "minecraft:stone", "Minecraft:Stone" and "stone" all give STONE.
            return Material.valueOf(materialId.toUpperCase().replace("MINECRAFT:", ""));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    // --- Helper for simulating inventory capacity check for sub-rewards ---
    public static boolean canPlayerHoldAllKitRewards(Player player, @Nullable List<RewardConfig> subRewards) {
        if (subRewards == null || subRewards.isEmpty()) return true;

        PlayerInventory playerInventory = player.getInventory();
        ItemStack[] contents = playerInventory.getContents();

        // Holds clones of the occupied slots only, so its size counts used slots and 36 minus the
        // size is the number of free slots.
        List<ItemStack> simulatedContents = new ArrayList<>();
        for(int i = 0; i < PLAYER_MAIN_INVENTORY_SIZE; i++) {
            ItemStack item = contents[i];
            if (item != null) simulatedContents.add(item.clone());
        }

        for (RewardConfig reward : subRewards) {
            if ("ITEM".equalsIgnoreCase(reward.type)) {
                Material itemMaterial = getMaterialFromId(reward.item);
                // Rewards with an unknown or air material take no space and are skipped.
                if (itemMaterial != null && !itemMaterial.isAir()) {
                    // A zero or negative count is treated as one item.
                    int countToGive = reward.count > 0 ? reward.count : 1;
                    ItemStack stackToGive = new ItemStack(itemMaterial, 1);

                    if (reward.nbt != null && !reward.nbt.isEmpty()) {
                        ItemStack nbtStack = SpigotUtils.itemStackFromBase64(reward.nbt);
                        // A decoded stack of barrier or air is not used; the plain material stack
                        // is kept, still with the configured count.
                        if (nbtStack.getType() != Material.BARRIER && nbtStack.getType() != Material.AIR) {
                            stackToGive = nbtStack.clone();
                        }
                    }
                    stackToGive.setAmount(countToGive);

                    // Try to insert this stack into simulatedContents, one max-size chunk at a time
                    int remaining = stackToGive.getAmount();
                    // Each pass tries one chunk of up to a full stack. For 100 dirt with max 64,
                    // one stack of 40 dirt and 35 used slots: the first chunk tops the 40 up to 64
                    // and its other 40 take the last free slot; the second chunk of 36 adds 24 to
                    // that new stack, 12 are left with no room, and the next pass fails.
                    while (remaining > 0) {
                        int maxStackSize = stackToGive.getMaxStackSize();
                        int amountToInsert = Math.min(remaining, maxStackSize);
                        int leftOver = remaining - amountToInsert;
                        ItemStack currentStack = stackToGive.clone();
                        currentStack.setAmount(amountToInsert);
                        boolean inserted = false;

                        // Try to fill existing stacks
                        for (int i = 0; i < simulatedContents.size(); i++) {
                            ItemStack existing = simulatedContents.get(i);
                            // Only similar stacks below the limit are topped up; remaining is
                            // recomputed after each merge, so a partly placed chunk is retried on
                            // the next pass.
                            if (existing != null && existing.isSimilar(currentStack) && existing.getAmount() < maxStackSize) {
                                int canAdd = maxStackSize - existing.getAmount();
                                int toAdd = Math.min(canAdd, currentStack.getAmount());
                                existing.setAmount(existing.getAmount() + toAdd);
                                currentStack.setAmount(currentStack.getAmount() - toAdd);
                                remaining = leftOver + currentStack.getAmount();
                                inserted = true;
                                if (currentStack.getAmount() == 0) break;
                            }
                        }

                        // Try to place into an empty slot
                        if (currentStack.getAmount() > 0 && simulatedContents.size() < PLAYER_MAIN_INVENTORY_SIZE) {
                            simulatedContents.add(currentStack.clone());
                            remaining = leftOver; // This chunk fully placed
                            inserted = true;
                        }

                        // If anything is left but no space, fail the check
                        if (!inserted && currentStack.getAmount() > 0) {
                            return false;
                        }
                    }
                }
            } else if ("COMMAND".equalsIgnoreCase(reward.type)) {
                // Not checked for space
            } else if ("MULTI".equalsIgnoreCase(reward.type)) {
                // A nested MULTI requires one space for the Kit Redeem Chest item
                ItemStack dummyKitPlaceholder = new ItemStack(Material.CHEST, 1);

                // Try to place the reward into the simulated inventory
                boolean inserted = false;
                for (int i = 0; i < simulatedContents.size(); i++) {
                    ItemStack existing = simulatedContents.get(i);
                    // An empty-looking entry is reused first; otherwise a new entry is added while
                    // fewer than 36 slots are used.
                    if (existing == null || existing.getType().isAir() || existing.getAmount() == 0) {
                        simulatedContents.set(i, dummyKitPlaceholder);
                        inserted = true;
                        break;
                    }
                }
                if (!inserted && simulatedContents.size() < PLAYER_MAIN_INVENTORY_SIZE) {
                    simulatedContents.add(dummyKitPlaceholder);
                    inserted = true;
                }

                if (!inserted) {
                    return false; // No space for the placeholder chest
                }
            }
        }
        return true;
    }
}
