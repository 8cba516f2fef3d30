/*
 * Keeps per-player crate-opening, GUI and chat-edit sessions, and builds the inventory GUIs that
 * open, preview and edit bundles and their rewards. Editors write straight onto the shared config
 * objects from ConfigManager and then save them. Closing the bundle or kit editor rebuilds its
 * reward list from the slot contents, matched back through the reward-index tag that
 * createItemDisplayStackForPreviewOrConfig writes. Text fields are edited through chat: a start
 * method closes the GUI, parks a no-op in pendingGuiTransition so the close handler reopens
 * nothing, and handleChatInput passes the next message to the matching handler. The rest grants
 * rewards, splitting item counts into stacks and turning kits that do not fit into redeem chests.
 */
package me.andy.crateBundlesSpigot.gui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import me.andy.crateBundlesSpigot.AnimationType;
import me.andy.crateBundlesSpigot.CrateBundlesSpigot;
import me.andy.crateBundlesSpigot.SpigotUtils;
import me.andy.crateBundlesSpigot.config.BundleTypeConfig;
import me.andy.crateBundlesSpigot.config.ConfigManager;
import me.andy.crateBundlesSpigot.config.MessagesConfig;
import me.andy.crateBundlesSpigot.config.ModConfig;
import me.andy.crateBundlesSpigot.config.RarityTierConfig;
import me.andy.crateBundlesSpigot.config.RewardConfig;
import net.kyori.adventure.text.Component;
import me.andy.crateBundlesSpigot.util.BundleUtils;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * State lives in instance fields keyed by player UUID. The maps are ConcurrentHashMaps, whose
 * iterators are weakly consistent, so tickAllSessions can remove entries while it iterates without
 * a ConcurrentModificationException.
 */
public class SessionManager {

    private final CrateBundlesSpigot plugin;
    /**
     * Read once when the manager is built, and msgs keeps that reference. The give path below
     * fetches ConfigManager.getMessagesConfig() afresh instead.
     */
    private final MessagesConfig msgs = ConfigManager.getMessagesConfig();

    // Session Tracking
    private final Map<UUID, CrateOpeningSession> activeCrateSessions = new ConcurrentHashMap<>();
    /**
     * Per-player flag for the admin lore preview. A missing entry reads as false, so a player's
     * first toggle turns it on.
     */
    private final Map<UUID, Boolean> adminLorePreviewEnabled = new ConcurrentHashMap<>();
    /**
     * Holds the last GUI session opened for each player. Opening another GUI replaces the entry,
     * and closeGuiSession or forceCloseAllSessions drops it.
     */
    private final Map<UUID, Object> activeGuiSessions = new ConcurrentHashMap<>(); // Key: player id, Value: GUI session holder

    // Editor-specific chat input tracking
    private final Map<UUID, CommandPreviewTextEditSession> activeCmdPreviewEditSessions = new ConcurrentHashMap<>();
    private final Map<UUID, CommandStringEditSession> activeCmdStringEditSessions = new ConcurrentHashMap<>();
    private final Map<UUID, CommandDescriptionEditSession> activeCmdDescriptionEditSessions = new ConcurrentHashMap<>();
    private final Map<UUID, PermissionNodeEditSession> activePermissionNodeEditSessions = new ConcurrentHashMap<>();
    private final Map<UUID, KitPropertyEditSession> activeKitPropertyEditSessions = new ConcurrentHashMap<>();
    /**
     * A task that the editor close handlers run on a later tick instead of their usual reopen. It
     * is put in place just before closeInventory so it is present when the close handler fires. A
     * no-op entry only suppresses the reopen while a chat edit is in progress.
     */
    private final Map<UUID, Runnable> pendingGuiTransition = new ConcurrentHashMap<>();
    private final Map<UUID, KitNameEditSession> activeKitNameEditSessions = new ConcurrentHashMap<>();

    // GUI Layout Constants
    private static final int CTRL_PERMISSION_TOGGLE_SLOT = 45;
    /**
     * These are slots on the bottom row of the 54-slot bundle config GUI. The click handler treats
     * the whole range 45-53 as the control area, so the pane slots 47, 48 and 50 change nothing
     * when clicked.
     */
    private static final int CTRL_PERMISSION_NODE_EDIT_SLOT = 46;
    private static final int CTRL_CREATE_KIT_SLOT = 49; // Create Kit button
    private static final int CTRL_OPENING_GUI_LAYOUT_SLOT = 51;
    private static final int CTRL_ITEM_CYCLE_VARIANT_SLOT = 52;
    private static final int CTRL_ANIMATION_STYLE_SLOT = 53;

    /**
     * These slots lay out the single 9-slot row of the item property editor. Slot 0 holds the
     * reward's own preview stack, which the player may replace; whatever is in it is saved when
     * the editor closes.
     */
    private static final int IPE_ITEM_DISPLAY_SLOT = 0;
    private static final int IPE_CMD_PREVIEW_NAME_SLOT = 1;
    private static final int IPE_COUNT_CYCLE_SLOT = 2;
    private static final int IPE_EDIT_COMMAND_STRING_SLOT = 3;
    private static final int IPE_RARITY_CYCLE_SLOT = 4;
    private static final int IPE_EDIT_PREVIEW_LORE_SLOT = 5;
    private static final int IPE_CONVERT_TO_KIT_SLOT = 6;
    private static final int IPE_CMD_SOURCE_TOGGLE_SLOT = 7;
    private static final int IPE_BACK_BUTTON_SLOT = 8;

    public SessionManager(CrateBundlesSpigot plugin) {
        this.plugin = plugin;
    }

    /**
     * Bukkit's CommandSender.sendMessage takes a String, so Adventure components are flattened
     * through the legacy serializer first.
     */
    public void sendLegacyMessage(CommandSender sender, Component component) {
        String legacyString = SpigotUtils.getLegacySerializer().serialize(component);
        sender.sendMessage(legacyString);
    }

    // --- Session Management ---
    public void tickAllSessions() {
        // Ticks each crate-opening session and removes finished ones in the same pass. Removal
        // goes through removeCrateSession, so onClose runs for them.
        activeCrateSessions.values().forEach(session -> {
            session.tick();
            if(session.isFinished()) {
                removeCrateSession(session.getPlayerId());
            }
        });
    }

    public void startCrateSession(Player player, BundleTypeConfig bundleConfig, String bundleTypeKey) {
        // A player can run one crate opening at a time: a second request is refused with a message
        // instead of replacing the running session.
        if (activeCrateSessions.containsKey(player.getUniqueId())) {
            sendLegacyMessage(player, SpigotUtils.formatConfigurableMessage(msgs.errorAlreadyOpeningCrate));
            return;
        }

        // The session receives removeCrateSession as a callback, which removes its map entry and
        // runs onClose.
        CrateOpeningSession session = new CrateOpeningSession(player, bundleConfig, bundleTypeKey, this::removeCrateSession);
        // Registered before start(), so isCrateSessionActive already reports true while start
        // runs.
        activeCrateSessions.put(player.getUniqueId(), session);
        session.start();
    }

    public void removeCrateSession(UUID playerId) {
        // remove returns null when no session is stored. Repeated calls for the same player, from
        // the tick loop and from the session's callback, therefore run onClose at most once per
        // session.
        CrateOpeningSession removed = activeCrateSessions.remove(playerId);
        if(removed != null) {
            removed.onClose();
        }
    }

    public boolean isCrateSessionActive(UUID playerId) {
        return activeCrateSessions.containsKey(playerId);
    }

    /**
     * Runs forceClose on each crate session, then clears the tracking maps. GUI and chat edit
     * sessions are dropped from memory without closing any open inventory, and admin lore flags
     * are kept.
     */
    public void forceCloseAllSessions() {
        activeCrateSessions.values().forEach(CrateOpeningSession::forceClose);
        activeCrateSessions.clear();
        activeGuiSessions.clear();
        activeCmdPreviewEditSessions.clear();
        activeCmdStringEditSessions.clear();
        activeCmdDescriptionEditSessions.clear();
        activePermissionNodeEditSessions.clear();
        activeKitPropertyEditSessions.clear();
        activeKitNameEditSessions.clear();
        pendingGuiTransition.clear();
    }

    // --- Bundle Configuration GUI ---
    public void openBundleConfigGui(Player player, String bundleKey, BundleTypeConfig bundleConfig) {
        int inventorySize = 54; // Always 6 rows for this config GUI

        // The title falls back to the bundle key when no display name is configured. Like other
        // GUI text, it goes through the component parser and then the legacy serializer.
        String title = SpigotUtils.getLegacySerializer().serialize(SpigotUtils.toComponent("Configure: " + (bundleConfig.displayName != null ? bundleConfig.displayName : bundleKey)));
        // The session object is the inventory's holder. It is created before the inventory and
        // linked to it afterwards with setInventory. handleBundleConfigGuiClick and
        // saveBundleConfigGuiOnClose take it back as their session argument and read the inventory
        // from it.
        BundleConfigGuiSession sessionHolder = new BundleConfigGuiSession(player, bundleKey, bundleConfig, null);
        Inventory gui = Bukkit.createInventory(sessionHolder, inventorySize, title);
        sessionHolder.setInventory(gui);

        // Populate item rewards
        int rewardSlots = 45; // Slots 0-44 for items
        // Reward i goes to slot i, so slot order mirrors list order, and rewards beyond the 45th
        // get no slot. The null check sits in the loop condition, so a bundle without a rewards
        // list just shows an empty area. Each stack is tagged with its index for the click and
        // close handlers.
        for (int i = 0; bundleConfig.rewards != null && i < bundleConfig.rewards.size() && i < rewardSlots; i++) {
            RewardConfig reward = bundleConfig.rewards.get(i);
            gui.setItem(i, createItemDisplayStackForPreviewOrConfig(reward, bundleKey, i, player, true, false, -1));
        }

        // Glass pane filler between the control buttons
        ItemStack placeholderPane = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
        ItemMeta paneMeta = placeholderPane.getItemMeta();
        if (paneMeta != null) {
            paneMeta.setDisplayName(SpigotUtils.getLegacySerializer().serialize(SpigotUtils.toComponent(" ")));
            placeholderPane.setItemMeta(paneMeta);
        }
        // Fills slots 47 to 50 with blank gray panes and skips 49, which holds the create-kit
        // button. i starts at 46 + 1 and stops before 51.
        for (int i = CTRL_PERMISSION_NODE_EDIT_SLOT + 1; i < CTRL_OPENING_GUI_LAYOUT_SLOT; i++) {
            if (i == CTRL_CREATE_KIT_SLOT) continue; // Don't fill button slot
            gui.setItem(i, placeholderPane.clone());
        }

        // Populate controls
        populatePermissionToggleButton(gui, bundleConfig);
        // Each populate method writes one fixed slot. This lets the click handler redraw a single
        // button after a change without rebuilding the inventory.
        populatePermissionNodeEditButton(gui, bundleConfig, bundleKey);
        populateCreateKitButton(gui);
        populateOpeningGuiLayoutButton(gui, bundleConfig);
        populateItemCycleVariantButton(gui, bundleConfig);
        populateAnimationStyleButton(gui, bundleConfig);

        // The session is recorded before the inventory is opened for the player.
        activeGuiSessions.put(player.getUniqueId(), sessionHolder);
        player.openInventory(gui);
    }

    /**
     * Shows a redstone torch when opening needs a permission and a lever when it does not; the
     * lore states the current value.
     */
    private void populatePermissionToggleButton(Inventory gui, BundleTypeConfig bundleConfig) {
        boolean requiresPerm = bundleConfig.requiresPermissionToOpen;
        ItemStack button = new ItemStack(requiresPerm ? Material.REDSTONE_TORCH : Material.LEVER);
        ItemMeta meta = button.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(SpigotUtils.getLegacySerializer().serialize(SpigotUtils.toComponent("&6Bundle Requires Permission")));
            List<String> lore = new ArrayList<>();
            lore.add(SpigotUtils.getLegacySerializer().serialize(SpigotUtils.toComponent("&7Current: " + (requiresPerm ? "&aENABLED" : "&cDISABLED"))));
            lore.add(SpigotUtils.getLegacySerializer().serialize(SpigotUtils.toComponent("&eClick to toggle.")));
            meta.setLore(lore);
            button.setItemMeta(meta);
        }
        gui.setItem(CTRL_PERMISSION_TOGGLE_SLOT, button);
    }

    private void populatePermissionNodeEditButton(Inventory gui, BundleTypeConfig bundleConfig, String bundleKey) {
        ItemStack button = new ItemStack(Material.NAME_TAG);
        ItemMeta meta = button.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(SpigotUtils.getLegacySerializer().serialize(SpigotUtils.toComponent("&6Edit Permission Node")));
            List<String> lore = new ArrayList<>();
            // Used for display only. When no custom node is stored, the lore shows the pattern
            // cratebundles.open.<bundle key>, for example cratebundles.open.rare for key rare.
            String defaultNodePattern = "cratebundles.open." + bundleKey;
            String currentNode = bundleConfig.permissionNodeToOpen;
            // With the requirement off, a stored node is still listed and marked inactive.
            // Toggling the requirement back on leaves that stored node unchanged.
            if (bundleConfig.requiresPermissionToOpen) {
                if (currentNode != null && !currentNode.isBlank()) {
                    lore.add(SpigotUtils.getLegacySerializer().serialize(SpigotUtils.toComponent("&7Current Node: &b" + currentNode)));
                } else {
                    lore.add(SpigotUtils.getLegacySerializer().serialize(SpigotUtils.toComponent("&7Current Node: &7Default (" + defaultNodePattern + ")")));
                }
                lore.add(SpigotUtils.getLegacySerializer().serialize(SpigotUtils.toComponent("&eClick to set custom node via chat.")));
            } else {
                lore.add(SpigotUtils.getLegacySerializer().serialize(SpigotUtils.toComponent("&7Permission requirement is currently DISABLED.")));
                lore.add(SpigotUtils.getLegacySerializer().serialize(SpigotUtils.toComponent("&8Enable it to set and use a custom node.")));
                if (currentNode != null && !currentNode.isBlank()) {
                    lore.add(SpigotUtils.getLegacySerializer().serialize(SpigotUtils.toComponent("&3Stored (inactive) Node: &b" + currentNode)));
                }
            }
            meta.setLore(lore);
            button.setItemMeta(meta);
        }
        gui.setItem(CTRL_PERMISSION_NODE_EDIT_SLOT, button);
    }

    private void populateCreateKitButton(Inventory gui) {
        gui.setItem(CTRL_CREATE_KIT_SLOT, buildButton(Material.CHEST,
                "&6&lCreate New Kit",
                "&7Click to create a new, empty kit",
                "&7and open its editor.",
                "&7(You can also right-click an",
                "&7existing item/command reward",
                "&7to convert it into a kit instead.)"));
    }

    /**
     * Names the nine layout variants 0-8 that the layout button steps through. Any other stored
     * value is shown with its number, so 12 reads Unknown Layout (12).
     */
    private String getOpeningGuiLayoutDescription(int layoutVariant) {
        switch (layoutVariant) {
            case 0: return "1 Row (Center)";
            case 1: return "2 Rows (Upper Center)";
            case 2: return "2 Rows (Lower Center)";
            case 3: return "3 Rows (Middle Center)";
            case 4: return "4 Rows (Upper-Mid Center)";
            case 5: return "4 Rows (Lower-Mid Center)";
            case 6: return "5 Rows (Middle Center)";
            case 7: return "6 Rows (Upper-Mid Center)";
            case 8: return "6 Rows (Lower-Mid Center)";
            default: return "Unknown Layout (" + layoutVariant + ")";
        }
    }

    private void populateOpeningGuiLayoutButton(Inventory gui, BundleTypeConfig bundleConfig) {
        ItemStack button = new ItemStack(Material.CHEST_MINECART); // Material representing layout/container
        ItemMeta meta = button.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(SpigotUtils.getLegacySerializer().serialize(SpigotUtils.toComponent("&bOpening GUI Layout")));
            List<String> lore = new ArrayList<>();
            lore.add(SpigotUtils.getLegacySerializer().serialize(SpigotUtils.toComponent("&7Current: &e" + getOpeningGuiLayoutDescription(bundleConfig.openingGuiDisplayVariant))));
            lore.add(SpigotUtils.getLegacySerializer().serialize(SpigotUtils.toComponent("&aClick to cycle layout (9 options).")));
            meta.setLore(lore);
            button.setItemMeta(meta);
        }
        gui.setItem(CTRL_OPENING_GUI_LAYOUT_SLOT, button);
    }

    private void populateItemCycleVariantButton(Inventory gui, BundleTypeConfig bundleConfig) {
        ItemStack button = new ItemStack(Material.COMPARATOR);
        ItemMeta meta = button.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(SpigotUtils.getLegacySerializer().serialize(SpigotUtils.toComponent("&bItem Animation Variant")));
            List<String> lore = new ArrayList<>();
            // itemCycleVariant is stored zero-based and shown one-based out of 8, so a stored 2
            // reads Variant 3/8.
            lore.add(SpigotUtils.getLegacySerializer().serialize(SpigotUtils.toComponent("&7Current: &eVariant " + (bundleConfig.itemCycleVariant + 1) + "/8")));
            lore.add(SpigotUtils.getLegacySerializer().serialize(SpigotUtils.toComponent("&aClick to cycle item animation style.")));
            meta.setLore(lore);
            button.setItemMeta(meta);
        }
        gui.setItem(CTRL_ITEM_CYCLE_VARIANT_SLOT, button);
    }

    private void populateAnimationStyleButton(Inventory gui, BundleTypeConfig bundleConfig) {
        ItemStack button = new ItemStack(Material.CLOCK);
        // AnimationType.fromString turns the stored name into an enum. The click handler makes the
        // same call before stepping to the next style.
        AnimationType currentAnimation = AnimationType.fromString(bundleConfig.animationStyle);
        ItemMeta meta = button.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(SpigotUtils.getLegacySerializer().serialize(SpigotUtils.toComponent("&bPane Animation Style")));
            List<String> lore = new ArrayList<>();
            lore.add(SpigotUtils.getLegacySerializer().serialize(SpigotUtils.toComponent("&7Current: &e" + currentAnimation.displayName)));
            lore.add(SpigotUtils.getLegacySerializer().serialize(SpigotUtils.toComponent("&aClick to cycle pane animation style.")));
            meta.setLore(lore);
            button.setItemMeta(meta);
        }
        gui.setItem(CTRL_ANIMATION_STYLE_SLOT, button);
    }

    /**
     * Returns true when the click was dealt with here and false when the caller is left to handle
     * it. Plain clicks in the reward area return false, as in the kit editor. A single permission,
     * cratebundles.command.configure_rewards, gates both the control row and the reward area.
     */
    public boolean handleBundleConfigGuiClick(Player player, BundleConfigGuiSession session, int rawSlot, boolean isRightClick) {
        BundleTypeConfig bundleConfig = session.getConfig();
        String bundleKey = session.getBundleKey();
        Inventory gui = session.getInventory(); // Get the actual inventory
        boolean hasPermission = player.hasPermission("cratebundles.command.configure_rewards");

        // Any bottom-row slot from 45 to 53 lands in this branch. Slots that match no button fall
        // through to return true with no change.
        if (rawSlot >= CTRL_PERMISSION_TOGGLE_SLOT && rawSlot <= CTRL_ANIMATION_STYLE_SLOT) {
            if (!hasPermission) {
                sendLegacyMessage(player, SpigotUtils.formatConfigurableMessage(msgs.guiBundleConfigErrorNoPermissionRewards));
                return true;
            }
            // Both buttons are redrawn here because the node button's lore depends on whether the
            // requirement is on.
            if (rawSlot == CTRL_PERMISSION_TOGGLE_SLOT) {
                bundleConfig.requiresPermissionToOpen = !bundleConfig.requiresPermissionToOpen;
                sendLegacyMessage(player, SpigotUtils.formatConfigurableMessage(msgs.guiBundleConfigPermissionToggleSet, Map.of("%status%", bundleConfig.requiresPermissionToOpen ? "ENABLED" : "DISABLED")));
                populatePermissionToggleButton(gui, bundleConfig);
                populatePermissionNodeEditButton(gui, bundleConfig, bundleKey);
                ConfigManager.saveConfig();
            } else if (rawSlot == CTRL_PERMISSION_NODE_EDIT_SLOT) {
                // The warning is sent, but the chat session below still starts, so a node can be
                // stored while the requirement is off.
                if (!bundleConfig.requiresPermissionToOpen) {
                    sendLegacyMessage(player, SpigotUtils.formatConfigurableMessage(msgs.guiBundleConfigPermissionNodeEditRequiresPermissionEnabled));
                }
                startPermissionNodeEditSession(player, bundleConfig, session);
            } else if (rawSlot == CTRL_CREATE_KIT_SLOT) {
                // A new kit starts with weight 10, no sub-rewards and the display name New Kit.
                // Its count keeps the RewardConfig default.
                RewardConfig newKit = new RewardConfig();
                newKit.type = "MULTI";
                newKit.displayName = "New Kit";
                newKit.weight = 10; // Default weight
                newKit.subRewards = new ArrayList<>();

                // Add to the parent bundle's config
                if (bundleConfig.rewards == null) bundleConfig.rewards = new ArrayList<>();
                bundleConfig.rewards.add(newKit);
                // The kit is appended, so its index is the last position in the list. Its display
                // stack and the kit editor both carry this index.
                int newKitIndex = bundleConfig.rewards.size() - 1;

                // Add the new kit icon to the bundle config GUI
                for (int i = 0; i < 45; i++) {
                    // Puts the new kit's icon into the first empty reward slot. If slots 0-44 are
                    // all filled, no icon is placed.
                    ItemStack existing = gui.getItem(i);
                    if (existing == null || existing.getType() == Material.AIR) {
                        gui.setItem(i, createItemDisplayStackForPreviewOrConfig(newKit, bundleKey, newKitIndex, player, true, false, -1));
                        break;
                    }
                }

                // Saved before switching GUIs, so the new kit is on disk even if the player leaves
                // the kit editor straight away.
                ConfigManager.saveConfig();

                // Open the Kit Editor
                player.closeInventory(); // Close this GUI first
                // The kit editor is opened directly here, not queued through pendingGuiTransition.
                openKitEditorGui(player, bundleKey, newKitIndex, newKit);
                return true;

            } else if (rawSlot == CTRL_OPENING_GUI_LAYOUT_SLOT) {
                // Steps through 0-8 and wraps: 8 becomes (8 + 1) % 9 = 0.
                bundleConfig.openingGuiDisplayVariant = (bundleConfig.openingGuiDisplayVariant + 1) % 9;
                sendLegacyMessage(player, SpigotUtils.formatConfigurableMessage(msgs.guiBundleConfigOpeningGuiRowsSet, Map.of("%layout_desc%", getOpeningGuiLayoutDescription(bundleConfig.openingGuiDisplayVariant))));
                populateOpeningGuiLayoutButton(gui, bundleConfig);
                ConfigManager.saveConfig();
            } else if (rawSlot == CTRL_ITEM_CYCLE_VARIANT_SLOT) {
                // Steps through 0-7 and wraps, so 7 becomes 0. The message reports the one-based
                // number.
                bundleConfig.itemCycleVariant = (bundleConfig.itemCycleVariant + 1) % 8;
                sendLegacyMessage(player, SpigotUtils.formatConfigurableMessage(msgs.guiBundleConfigItemCycleVariantSet, Map.of("%variant_num%", String.valueOf(bundleConfig.itemCycleVariant + 1))));
                populateItemCycleVariantButton(gui, bundleConfig);
                ConfigManager.saveConfig();
            } else if (rawSlot == CTRL_ANIMATION_STYLE_SLOT) {
                // Reads the current style, asks AnimationType for the one after it by name, and
                // stores that name back.
                AnimationType current = AnimationType.fromString(bundleConfig.animationStyle);
                AnimationType next = AnimationType.getNext(current.name());
                bundleConfig.animationStyle = next.name();
                sendLegacyMessage(player, SpigotUtils.formatConfigurableMessage(msgs.guiBundleConfigAnimationSet, Map.of("%animation_name%", next.displayName)));
                populateAnimationStyleButton(gui, bundleConfig);
                ConfigManager.saveConfig();
            }
            return true;
        } else if (rawSlot >= 0 && rawSlot < 45) { // Item reward clicks
            if (!hasPermission) {
                sendLegacyMessage(player, SpigotUtils.formatConfigurableMessage(msgs.guiBundleConfigErrorNoPermissionRewards));
                return true;
            }
            if (isRightClick) {
                ItemStack clicked = gui.getItem(rawSlot);
                if (clicked != null && clicked.getType() != Material.AIR) {
                    // The index is read from the clicked stack's tag, not from the slot number.
                    // Items moved inside the GUI keep the index of the reward they were built
                    // from.
                    String rewardIndexStr = SpigotUtils.getStringPDC(clicked, SpigotUtils.KEY_GUI_REWARD_INDEX);
                    if (rewardIndexStr != null) {
                        try {
                            int rewardIndex = Integer.parseInt(rewardIndexStr);
                            // A missing or out-of-range index returns false and leaves the click
                            // to the caller.
                            if (bundleConfig.rewards == null || rewardIndex < 0 || rewardIndex >= bundleConfig.rewards.size()) return false;
                            RewardConfig rewardToEdit = bundleConfig.rewards.get(rewardIndex);

                            // MULTI rewards open the kit editor, and ITEM and COMMAND rewards open
                            // the property editor. Any other type just consumes the click.
                            if ("MULTI".equalsIgnoreCase(rewardToEdit.type)) {
                                player.closeInventory();
                                openKitEditorGui(player, bundleKey, rewardIndex, rewardToEdit);
                            } else if ("ITEM".equalsIgnoreCase(rewardToEdit.type) || "COMMAND".equalsIgnoreCase(rewardToEdit.type)) {
                                player.closeInventory();
                                openItemPropertyEditorGui(player, bundleKey, rewardIndex, false, -1, rewardToEdit);
                            }
                            return true;
                        } catch (NumberFormatException e) { return false; }
                    }
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Rebuilds the bundle's reward list from slots 0-44 in slot order. Moving, removing or adding
     * stacks in the GUI therefore changes the saved rewards. Without the permission nothing is
     * saved.
     */
    public void saveBundleConfigGuiOnClose(Player player, BundleConfigGuiSession session) {
        if (!player.hasPermission("cratebundles.command.configure_rewards")) {
            return;
        }
        BundleTypeConfig bundleConfig = session.getConfig();
        Inventory gui = session.getInventory();

        List<RewardConfig> newRewards = new ArrayList<>();
        for (int i = 0; i < 45; i++) {
            ItemStack stack = gui.getItem(i);
            if (stack != null && stack.getType() != Material.AIR) {
                // A tagged stack maps back to its existing RewardConfig, which keeps weight,
                // commands and other fields the stack does not carry. Untagged stacks, such as
                // items the player dragged in, are converted from scratch.
                String rewardIndexStr = SpigotUtils.getStringPDC(stack, SpigotUtils.KEY_GUI_REWARD_INDEX);
                RewardConfig existing = null;
                if (rewardIndexStr != null) {
                    try {
                        int idx = Integer.parseInt(rewardIndexStr);
                        // Indices point into the list as it stood when the GUI was built. The new
                        // list is assembled separately and assigned only at the end, so the old
                        // list is unchanged while the loop looks entries up.
                        if (bundleConfig.rewards != null && idx >= 0 && idx < bundleConfig.rewards.size()) {
                            existing = bundleConfig.rewards.get(idx);
                        }
                    } catch (NumberFormatException ignored) {}
                }
                if (existing != null) {
                    newRewards.add(existing); // Keep and preserve other properties
                } else {
                    RewardConfig converted = itemStackToRewardConfig(stack);
                    if (converted != null) newRewards.add(converted);
                }
            }
        }
        // The whole list is replaced at once. Rewards that had no slot in the GUI are not in the
        // new list.
        bundleConfig.rewards = newRewards;
        ConfigManager.saveConfig();
        sendLegacyMessage(player, SpigotUtils.formatConfigurableMessage(msgs.guiBundleConfigSaved, Map.of("%bundle_name%", session.getBundleKey())));
    }

    /**
     * A stack with a non-empty command string in its KEY_CMD_IDENTIFIER tag, as
     * createCommandRepresentationItem makes, becomes a COMMAND reward. Any other stack becomes an
     * ITEM reward. Both start at weight 10.
     */
    private RewardConfig itemStackToRewardConfig(ItemStack stack) {
        RewardConfig reward = new RewardConfig();
        String commandString = SpigotUtils.getStringPDC(stack, SpigotUtils.KEY_CMD_IDENTIFIER);

        if (commandString != null && !commandString.isEmpty()) {
            reward.type = "COMMAND";
            reward.command = commandString;
            reward.weight = 10;
            ItemMeta meta = stack.getItemMeta();
            if (meta != null && meta.hasDisplayName()) {
                reward.displayName = meta.getDisplayName();
            }
            return reward;
        }

        reward.type = "ITEM";
        reward.item = stack.getType().name();
        // The count comes from the stack amount, with a minimum of 1. The whole stack is kept as
        // base64 so its meta survives.
        reward.count = Math.max(1, stack.getAmount());
        reward.weight = 10;
        reward.nbt = SpigotUtils.itemStackToBase64(stack);
        ItemMeta meta = stack.getItemMeta();
        if (meta != null && meta.hasDisplayName()) {
            reward.displayName = meta.getDisplayName();
        }
        return reward;
    }

    // --- Preview GUI ---
    public void openPreviewGui(Player player, BundleTypeConfig bundleConfig, String bundleTypeKey) {
        // A bundle with no rewards list is treated as having no rewards.
        int rewardsCount = bundleConfig.rewards != null ? bundleConfig.rewards.size() : 0;
        // Rows are ceil(rewards / 9), clamped to 1-6. For example, 10 rewards give 2 rows (18
        // slots) and 0 rewards give 1 row. 60 rewards give 6 rows, and the loop below shows the
        // first 54.
        int rows = Math.max(1, Math.min(6, (int)Math.ceil(rewardsCount / 9.0)));
        int inventorySize = 9 * rows; // Preview GUI is sized to fit the rewards

        String title = SpigotUtils.getLegacySerializer().serialize(SpigotUtils.toComponent(bundleConfig.displayName != null ? bundleConfig.displayName : bundleTypeKey));
        PreviewGuiSession sessionHolder = new PreviewGuiSession(player, bundleTypeKey, null);
        Inventory gui = Bukkit.createInventory(sessionHolder, inventorySize, title);
        sessionHolder.setInventory(gui);

        // Passes isConfigEditor false, so the stack gets preview lore and no config index tags.
        for (int i = 0; i < rewardsCount && i < inventorySize; i++) {
            RewardConfig reward = bundleConfig.rewards.get(i);
            gui.setItem(i, createItemDisplayStackForPreviewOrConfig(reward, bundleTypeKey, i, player, false, false, -1)); // false for isConfigEditor
        }
        activeGuiSessions.put(player.getUniqueId(), sessionHolder);
        player.openInventory(gui);
    }

    // --- Item Property Editor GUI ---
    // This editor uses a single 9-slot row.

    private static final List<Integer> STACKABLE_COUNT_CYCLE_INCREMENTS = Arrays.asList(1, 8, 16, 32, 64, 96, 128, 160, 192, 224, 256);
    /**
     * These are the left-click count steps for ITEM rewards. The first list is for materials whose
     * max stack is above 1 and runs up to 256. The second, 1 to 10, is for materials that do not
     * stack or are unknown.
     */
    private static final List<Integer> UNSTACKABLE_COUNT_CYCLE_INCREMENTS = Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 10);

    /**
     * isSubReward and multiRewardParentIndex tell the close handler where to return. A sub-reward
     * goes back to the editor of the kit at that index, and a top-level reward goes back to the
     * bundle config.
     */
    public void openItemPropertyEditorGui(Player player, String parentBundleKey, int rewardIndexInParent, boolean isSubReward, int multiRewardParentIndex, RewardConfig rewardToEdit) {
        String rewardName = rewardToEdit.displayName != null ? rewardToEdit.displayName : rewardToEdit.type;
        String title = SpigotUtils.getLegacySerializer().serialize(SpigotUtils.toComponent("&8Edit Reward: &f" + rewardName));
        ItemPropertyEditorGuiSession session = new ItemPropertyEditorGuiSession(player, parentBundleKey, rewardIndexInParent, isSubReward, multiRewardParentIndex, rewardToEdit, null);
        Inventory gui = Bukkit.createInventory(session, 9, title);
        session.setInventory(gui);
        populateItemPropertyEditorSlots(gui, rewardToEdit, isSubReward);
        activeGuiSessions.put(player.getUniqueId(), session);
        player.openInventory(gui);
    }

    /**
     * A resolved view of a rarity tier. The constructor replaces null inputs so callers can print
     * the name and color without checks: a null name becomes Weight <n>, and a null color becomes
     * white.
     */
    public static class RarityTier {
        public final String name;
        public final int weight;
        public final ChatColor chatColor;

        public RarityTier(String name, int weight, ChatColor chatColor) {
            this.name = name != null ? name : "Weight " + weight;
            this.weight = weight;
            this.chatColor = chatColor != null ? chatColor : ChatColor.WHITE;
        }
    }

    /**
     * Accepts color names in any case and with spaces, so dark red becomes DARK_RED. Blank, null
     * or unknown names give white.
     */
    private ChatColor parseTierColor(String colorName) {
        if (colorName == null || colorName.isBlank()) return ChatColor.WHITE;
        try {
            return ChatColor.valueOf(colorName.toUpperCase().replace(" ", "_"));
        } catch (IllegalArgumentException e) {
            return ChatColor.WHITE;
        }
    }

    /**
     * Tiers are matched by exact weight, and the first match wins. A weight that no tier uses,
     * such as 37, becomes Custom (37) in white.
     */
    public RarityTier getTierByWeight(int weight) {
        List<RarityTierConfig> tiers = ConfigManager.getConfig().rarityTiers;
        if (tiers != null) {
            for (RarityTierConfig tierConfig : tiers) {
                if (tierConfig.weight == weight) {
                    return new RarityTier(tierConfig.name, tierConfig.weight, parseTierColor(tierConfig.color));
                }
            }
        }
        return new RarityTier("Custom (" + weight + ")", weight, ChatColor.WHITE); // Fallback for weights not matching defined tiers
    }

    /**
     * Returns the tier after the one whose weight equals currentWeight, wrapping at the end. With
     * tiers weighted 100, 50 and 10, a weight of 50 gives 10 and 10 wraps to 100. An unmatched 37
     * starts at the first tier, 100. Without configured tiers, a fixed Common tier of weight 100
     * is returned.
     */
    public RarityTier cycleToNextTier(int currentWeight) {
        List<RarityTierConfig> tiers = ConfigManager.getConfig().rarityTiers;
        if (tiers == null || tiers.isEmpty()) return new RarityTier("Common (Default Cycle)", 100, ChatColor.GRAY);

        int currentIndex = -1;
        for (int i = 0; i < tiers.size(); i++) {
            if (tiers.get(i).weight == currentWeight) {
                currentIndex = i;
                break;
            }
        }

        int nextIndex = (currentIndex != -1) ? (currentIndex + 1) % tiers.size() : 0;
        RarityTierConfig nextTierConfig = tiers.get(nextIndex);
        return new RarityTier(nextTierConfig.name, nextTierConfig.weight, parseTierColor(nextTierConfig.color));
    }

    /**
     * Returns false only for the icon slot, which lets the player swap the preview stack; every
     * other slot returns true. The COMMAND-only buttons check the type again because for other
     * types their slots hold nothing.
     */
    public boolean handleItemPropertyEditorGuiClick(Player player, ItemPropertyEditorGuiSession session, int rawSlot, boolean isRightClick) {
        Inventory gui = session.getInventory();
        RewardConfig reward = session.getRewardToEdit();
        boolean isSubReward = session.isSubReward();

        if (rawSlot == IPE_ITEM_DISPLAY_SLOT) {
            return false;
        }

        // Closing is enough here: handleItemPropertyEditorGuiClose saves the icon and picks the
        // GUI to return to.
        if (rawSlot == IPE_BACK_BUTTON_SLOT) {
            player.closeInventory();
            return true;
        }

        // These three buttons start chat sessions, which close this GUI themselves and reopen it
        // once the edit ends.
        if (rawSlot == IPE_CMD_PREVIEW_NAME_SLOT && "COMMAND".equalsIgnoreCase(reward.type)) {
            startCommandPreviewTextEditSession(player, reward, session);
            return true;
        }
        if (rawSlot == IPE_EDIT_COMMAND_STRING_SLOT && "COMMAND".equalsIgnoreCase(reward.type)) {
            startCommandStringEditSession(player, reward, session);
            return true;
        }
        if (rawSlot == IPE_EDIT_PREVIEW_LORE_SLOT && "COMMAND".equalsIgnoreCase(reward.type)) {
            startCommandDescriptionEditSession(player, reward, session);
            return true;
        }

        // Set by the changes below that edit the reward in place. Those changes are saved and the
        // row redrawn once, at the end of the method.
        boolean needsRepopulate = false;

        if (rawSlot == IPE_CMD_SOURCE_TOGGLE_SLOT && "COMMAND".equalsIgnoreCase(reward.type)) {
            reward.runByServer = !reward.runByServer;
            sendLegacyMessage(player, SpigotUtils.formatConfigurableMessage(msgs.guiItemPropertyEditorCmdSourceSet, Map.of("%source%", reward.runByServer ? "SERVER" : "PLAYER")));
            needsRepopulate = true;
        }
        if (rawSlot == IPE_COUNT_CYCLE_SLOT) {
            if ("ITEM".equalsIgnoreCase(reward.type)) {
                // Which cycle list applies depends on the material's max stack size. An unknown
                // material id counts as unstackable with a max of 1.
                Material mat = BundleUtils.getMaterialFromId(reward.item);
                int maxStack = mat != null ? new ItemStack(mat).getMaxStackSize() : 1;
                boolean stackable = mat != null && maxStack > 1;
                List<Integer> cycle = stackable ? STACKABLE_COUNT_CYCLE_INCREMENTS : UNSTACKABLE_COUNT_CYCLE_INCREMENTS;

                if (!isRightClick) {
                    int currentCount = reward.count;
                    int currentIndexInCycle = -1;
                    // Finds the list entry equal to the count, or else the last entry below it.
                    // For a count of 20 in the stackable list, 1, 8 and 16 are below, so the index
                    // is 2 and the next value is 32. A count equal to the last entry, or above it
                    // such as 300, wraps to the first entry, and so does a count below every
                    // entry.
                    for (int i = 0; i < cycle.size(); i++) {
                        if (cycle.get(i) == currentCount) {
                            currentIndexInCycle = i;
                            break;
                        }
                        if (cycle.get(i) < currentCount) {
                            currentIndexInCycle = i;
                        }
                    }
                    reward.count = (currentIndexInCycle != -1 && currentIndexInCycle < cycle.size() - 1) ? cycle.get(currentIndexInCycle + 1) : cycle.get(0);
                } else {
                    // Right-click jumps to one full stack: the material's max stack size, or 1 for
                    // unstackable or unknown materials.
                    reward.count = stackable ? maxStack : 1;
                }
                sendLegacyMessage(player, SpigotUtils.formatConfigurableMessage(msgs.guiItemPropertyEditorCountSet, Map.of("%count%", String.valueOf(reward.count))));
                needsRepopulate = true;
            } else {
                sendLegacyMessage(player, SpigotUtils.formatConfigurableMessage(msgs.guiItemPropertyEditorCountNotApplicable));
            }
        }
        // Sub-reward weights are not edited here. Top-level rewards step through the configured
        // tiers.
        if (rawSlot == IPE_RARITY_CYCLE_SLOT) {
            if (isSubReward) {
                sendLegacyMessage(player, SpigotUtils.formatConfigurableMessage(msgs.guiItemPropertyEditorRarityNotApplicableSubReward));
            } else {
                RarityTier nextTier = cycleToNextTier(reward.weight);
                reward.weight = nextTier.weight;
                sendLegacyMessage(player, SpigotUtils.formatConfigurableMessage(msgs.guiItemPropertyEditorRaritySet, Map.of("%rarity_name%", nextTier.name)));
                needsRepopulate = true;
            }
        }
        if (rawSlot == IPE_CONVERT_TO_KIT_SLOT) {
            // Only top-level ITEM and COMMAND rewards convert. The reward object itself becomes
            // the kit, so its position in the bundle list and the index tags that point at it stay
            // valid.
            if (("ITEM".equalsIgnoreCase(reward.type) || "COMMAND".equalsIgnoreCase(reward.type)) && !isSubReward) {
                // The copy carries the reward's content fields into the new sub-reward. Its weight
                // is reset to 10, and the display icon overrides are not copied.
                RewardConfig originalAsSub = new RewardConfig();
                originalAsSub.type = reward.type;
                originalAsSub.item = reward.item;
                originalAsSub.count = reward.count;
                originalAsSub.nbt = reward.nbt;
                originalAsSub.command = reward.command;
                originalAsSub.description = reward.description;
                originalAsSub.displayName = reward.displayName;
                originalAsSub.commandPreviewText = reward.commandPreviewText;
                originalAsSub.runByServer = reward.runByServer;
                originalAsSub.weight = 10;

                // The kit name is built from the item id for an ITEM reward that has one,
                // otherwise from the display name, otherwise it is Unnamed Kit. For example, an
                // ITEM reward for DIAMOND becomes Kit: DIAMOND.
                String defaultKitName = "ITEM".equalsIgnoreCase(originalAsSub.type) && originalAsSub.item != null && !originalAsSub.item.isBlank() ? originalAsSub.item : (originalAsSub.displayName != null && !originalAsSub.displayName.isBlank() ? originalAsSub.displayName : "Unnamed Kit");
                defaultKitName = "Kit: " + defaultKitName;

                // Single-reward fields are cleared so the now-MULTI reward holds its content only
                // in subRewards. The weight is kept, so the kit keeps the original rarity.
                reward.type = "MULTI";
                reward.displayName = defaultKitName;
                reward.displayIconItemId = null;
                reward.displayIconNbt = null;
                reward.description = "Contains: " + (originalAsSub.displayName != null ? originalAsSub.displayName : (originalAsSub.item != null ? originalAsSub.item : "Command Reward"));
                reward.subRewards = new ArrayList<>();
                reward.subRewards.add(originalAsSub);
                reward.item = null;
                reward.count = 0;
                reward.nbt = null;
                reward.command = null;
                reward.commandPreviewText = null;

                sendLegacyMessage(player, SpigotUtils.formatConfigurableMessage(msgs.guiItemPropertyEditorConvertedToKit, Map.of("%kit_name%", reward.displayName)));
                ConfigManager.saveConfig();

                // Transition directly to Kit Editor
                final String parentKeyForTransition = session.getParentBundleKey();
                final int rewardIndexForTransition = session.getRewardIndexInParent();
                final RewardConfig kitRewardForTransition = reward;
                // The kit editor is queued, and the close below runs
                // handleItemPropertyEditorGuiClose, which takes the entry and runs it on a later
                // tick. The reward is MULTI by then, so the icon save on close matches neither
                // type and stores nothing.
                pendingGuiTransition.put(player.getUniqueId(), () -> openKitEditorGui(player, parentKeyForTransition, rewardIndexForTransition, kitRewardForTransition));
                player.closeInventory();
                return true;
            } else {
                sendLegacyMessage(player, SpigotUtils.formatConfigurableMessage(msgs.guiItemPropertyEditorConvertNotAvailable));
            }
        }

        // Repopulating rewrites slot 0 as well. Whatever stack the player put there is replaced
        // with a fresh preview of the reward.
        if (needsRepopulate) {
            ConfigManager.saveConfig();
            populateItemPropertyEditorSlots(gui, reward, isSubReward);
        }
        return true;
    }

    /**
     * Rebuilds all nine slots from the reward. Buttons a type does not use are set to null or to a
     * structure void placeholder, so a change of type leaves no stale buttons.
     */
    private void populateItemPropertyEditorSlots(Inventory gui, RewardConfig reward, boolean isSubReward) {
        // Built with player null and isConfigEditor false, so the preview carries weight and count
        // tags but no lore and no config index tags. This is the stack that
        // saveItemPropertyEditorIconOnClose stores if it is left in place.
        gui.setItem(IPE_ITEM_DISPLAY_SLOT, createItemDisplayStackForPreviewOrConfig(reward, "", -1, null, false, false, -1));
        if ("COMMAND".equalsIgnoreCase(reward.type)) {
            gui.setItem(IPE_CMD_PREVIEW_NAME_SLOT, buildButton(Material.NAME_TAG, "&bEdit Item Preview Name", "&7Current:", currentOrNotSet(reward.commandPreviewText), "&eClick to set via chat."));
            gui.setItem(IPE_EDIT_COMMAND_STRING_SLOT, buildButton(Material.WRITABLE_BOOK, "&bEdit Command String", "&7Current:", "&f" + (reward.command != null && !reward.command.isBlank() ? reward.command : "Not set"), "&eClick to set via chat.", "&eDo not include the leading '/'."));
            gui.setItem(IPE_EDIT_PREVIEW_LORE_SLOT, buildButton(Material.BOOK, "&bEdit Preview Lore", "&7Current:", currentOrNotSet(reward.description), "&8(This appears as lore on item previews)", "&eClick to set via chat."));
            gui.setItem(IPE_CMD_SOURCE_TOGGLE_SLOT, buildButton(reward.runByServer ? Material.COMMAND_BLOCK : Material.PLAYER_HEAD, "&bCommand Source: " + (reward.runByServer ? "&cSERVER" : "&aPLAYER"), "&eClick to toggle execution source.", "&8SERVER: Executed by console (e.g., /eco give).", "&8PLAYER: Executed by player (e.g., /spawn)."));
        } else {
            gui.setItem(IPE_CMD_PREVIEW_NAME_SLOT, null);
            gui.setItem(IPE_EDIT_COMMAND_STRING_SLOT, null);
            gui.setItem(IPE_EDIT_PREVIEW_LORE_SLOT, null);
            gui.setItem(IPE_CMD_SOURCE_TOGGLE_SLOT, null);
        }

        if ("ITEM".equalsIgnoreCase(reward.type)) {
            Material mat = BundleUtils.getMaterialFromId(reward.item);
            int maxStack = mat != null ? new ItemStack(mat).getMaxStackSize() : 1;
            boolean stackable = mat != null && maxStack > 1;
            String countString = String.valueOf(reward.count);
            // Counts above one stack are shown split. With a max stack of 64, 100 reads 1 stack +
            // 36 items (Total: 100) and 128 reads 2 stacks (Total: 128).
            if (mat != null && reward.count > maxStack) {
                int stacks = reward.count / maxStack;
                int remainder = reward.count % maxStack;
                countString = stacks + " stack" + (stacks > 1 ? "s" : "") + (remainder > 0 ? " + " + remainder + " items" : "") + " (Total: " + reward.count + ")";
            }
            gui.setItem(IPE_COUNT_CYCLE_SLOT, buildButton(Material.CLOCK, "&eEdit Count", "&7Current Count: " + countString, "&bLeft-Click: Cycle Amount", "&bRight-Click: Set to " + (stackable ? maxStack : 1) + " (Max Stack)"));
        } else {
            gui.setItem(IPE_COUNT_CYCLE_SLOT, buildButton(Material.STRUCTURE_VOID, "&8Edit Count (N/A)", "&7Count is not applicable for this reward type."));
        }

        if (isSubReward) {
            gui.setItem(IPE_RARITY_CYCLE_SLOT, buildButton(Material.STRUCTURE_VOID, "&8Edit Rarity/Weight (N/A for sub-reward)", "&7Sub-reward weight is fixed."));
        } else {
            RarityTier currentTier = getTierByWeight(reward.weight);
            gui.setItem(IPE_RARITY_CYCLE_SLOT, buildButton(Material.EXPERIENCE_BOTTLE, "&eEdit Rarity/Weight", "&7Current Tier: " + currentTier.chatColor + currentTier.name, "&7Weight: " + reward.weight, "&bLeft-Click: Cycle Rarity Tier"));
        }

        if (("ITEM".equalsIgnoreCase(reward.type) || "COMMAND".equalsIgnoreCase(reward.type)) && !isSubReward) {
            gui.setItem(IPE_CONVERT_TO_KIT_SLOT, buildButton(Material.CHEST, "&6Convert to Kit", "&7Turns this reward into a new kit.", "&7The original reward will be the first in the kit."));
        } else {
            gui.setItem(IPE_CONVERT_TO_KIT_SLOT, buildButton(Material.STRUCTURE_VOID, "&8Convert to Kit (Disabled)"));
        }
        // The back button's label names the GUI that the close handler returns to.
        String returnDestination = isSubReward ? "Kit Editor" : "Bundle Config";
        gui.setItem(IPE_BACK_BUTTON_SLOT, buildButton(Material.BARRIER, "&cSave & Return to " + returnDestination));
    }

    /**
     * Null or blank values show a gray italic Not set; other values have their color codes
     * formatted.
     */
    private String currentOrNotSet(String value) {
        return (value == null || value.isBlank() ? "&8&oNot set" : SpigotUtils.formatColorCodes(value));
    }

    /**
     * Shared button builder. The name and each lore line go through the component parser and the
     * legacy serializer, and lore is set only when lines are given.
     */
    private ItemStack buildButton(Material material, String nameRaw, String... loreRaw) {
        ItemStack button = new ItemStack(material);
        ItemMeta meta = button.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(SpigotUtils.getLegacySerializer().serialize(SpigotUtils.toComponent(nameRaw)));
            if (loreRaw.length > 0) {
                List<String> lore = new ArrayList<>();
                for (String line : loreRaw) {
                    lore.add(SpigotUtils.getLegacySerializer().serialize(SpigotUtils.toComponent(line)));
                }
                meta.setLore(lore);
            }
            button.setItemMeta(meta);
        }
        return button;
    }

    /**
     * Order matters here. The icon is saved before any navigation, and a queued transition takes
     * priority over the default return. Opening is deferred with runTask, so the next inventory
     * opens on a later tick rather than from inside the close handling.
     */
    public void handleItemPropertyEditorGuiClose(Player player, ItemPropertyEditorGuiSession session) {
        saveItemPropertyEditorIconOnClose(player, session);

        // If a transition was queued (e.g. to kit editor), just run it and stop.
        Runnable pending = pendingGuiTransition.remove(player.getUniqueId());
        if (pending != null) {
            Bukkit.getScheduler().runTask(plugin, pending);
            return;
        }

        // The parent bundle is looked up again by key in the current config. If the bundle is
        // missing, nothing is reopened.
        BundleTypeConfig parentBundle = ConfigManager.getConfig().bundleTypes.get(session.getParentBundleKey());
        // A sub-reward returns to its kit's editor instead of the bundle config.
        if (session.isSubReward()) {
            int kitIndex = session.getMultiRewardParentIndex();
            // The kit index is checked against the parent's reward list. If it is out of range, no
            // GUI is reopened.
            if (parentBundle != null && parentBundle.rewards != null && kitIndex >= 0 && kitIndex < parentBundle.rewards.size()) {
                RewardConfig kit = parentBundle.rewards.get(kitIndex);
                Bukkit.getScheduler().runTask(plugin, () -> openKitEditorGui(player, session.getParentBundleKey(), kitIndex, kit));
            }
            return;
        }

        if (parentBundle != null) {
            Bukkit.getScheduler().runTask(plugin, () -> openBundleConfigGui(player, session.getParentBundleKey(), parentBundle));
        }
    }

    /**
     * When the Item Property Editor closes, persist whatever the user placed into the icon slot (slot 0).
     * - ITEM rewards: the icon IS the reward (item + NBT + displayName refresh).
     * - COMMAND rewards: the icon is a cosmetic preview (stored in displayIconItemId/displayIconNbt).
     * Empty slot clears the override back to the command's default preview.
     */
    private void saveItemPropertyEditorIconOnClose(Player player, ItemPropertyEditorGuiSession session) {
        if (!player.hasPermission("cratebundles.command.configure_rewards")) {
            return;
        }
        RewardConfig reward = session.getRewardToEdit();
        // Reads slot 0 of this editor's inventory; null and AIR both count as empty.
        ItemStack slotStack = session.getInventory().getItem(IPE_ITEM_DISPLAY_SLOT);
        boolean slotEmpty = slotStack == null || slotStack.getType() == Material.AIR;

        if ("ITEM".equalsIgnoreCase(reward.type)) {
            if (slotEmpty) {
                // An ITEM reward has no sensible "default" preview to fall back to, so leave it alone.
                return;
            }
            // For an ITEM reward the material and full meta come from the stack. The stored base64
            // also carries any tags the display stack had, such as weight and count. reward.count
            // is not updated from the stack amount.
            ItemStack toStore = slotStack.clone();
            reward.item = toStore.getType().name();
            reward.nbt = SpigotUtils.itemStackToBase64(toStore);
            ItemMeta meta = toStore.getItemMeta();
            if (meta != null && meta.hasDisplayName()) {
                reward.displayName = meta.getDisplayName();
            }
            ConfigManager.saveConfig();
        } else if ("COMMAND".equalsIgnoreCase(reward.type)) {
            if (slotEmpty) {
                reward.displayIconItemId = null;
                reward.displayIconNbt = null;
            } else {
                ItemStack toStore = slotStack.clone();
                // Cosmetic icons are stored with an amount of 1, whatever amount the player
                // placed.
                toStore.setAmount(1);
                reward.displayIconItemId = toStore.getType().name();
                reward.displayIconNbt = SpigotUtils.itemStackToBase64(toStore);
            }
            ConfigManager.saveConfig();
        }
    }

    // --- Kit Editor GUI ---
    private static final int KIT_ICON_SLOT = 45;
    private static final int KIT_NAME_BUTTON_SLOT = 46;
    private static final int KIT_RARITY_BUTTON_SLOT = 47;
    private static final int KIT_AMOUNT_BUTTON_SLOT = 48;
    private static final int KIT_BACK_BUTTON_SLOT = 53;

    /**
     * Uses the same layout as the bundle config GUI: sub-rewards in slots 0-44, kit controls at
     * 45-48, blank panes at 49-52 and the back button at 53. Sub-reward stacks are tagged as
     * sub-rewards together with the kit's index in the parent bundle.
     */
    public void openKitEditorGui(Player player, String parentBundleKey, int multiRewardIndexInParent, RewardConfig multiRewardConfigBeingEdited) {
        String titleRaw = "Editing Kit: " + (multiRewardConfigBeingEdited.displayName != null ? multiRewardConfigBeingEdited.displayName : "Unnamed Kit");
        String title = SpigotUtils.getLegacySerializer().serialize(SpigotUtils.toComponent(titleRaw));
        KitEditorGuiSession session = new KitEditorGuiSession(player, parentBundleKey, multiRewardIndexInParent, multiRewardConfigBeingEdited, null);
        Inventory gui = Bukkit.createInventory(session, 54, title); // 6 rows
        session.setInventory(gui);

        int rewardSlots = 45; // Main area is 45 slots
        if (multiRewardConfigBeingEdited.subRewards != null) {
            for (int i = 0; i < multiRewardConfigBeingEdited.subRewards.size() && i < rewardSlots; i++) {
                RewardConfig reward = multiRewardConfigBeingEdited.subRewards.get(i);
                gui.setItem(i, createItemDisplayStackForPreviewOrConfig(reward, parentBundleKey, i, player, true, true, multiRewardIndexInParent));
            }
        }

        ItemStack placeholderPane = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
        ItemMeta paneMeta = placeholderPane.getItemMeta();
        if (paneMeta != null) {
            paneMeta.setDisplayName(SpigotUtils.getLegacySerializer().serialize(SpigotUtils.toComponent(" ")));
            placeholderPane.setItemMeta(paneMeta);
        }
        // i runs from 48 + 1 up to 52, filling slots 49-52 with panes.
        for (int i = KIT_AMOUNT_BUTTON_SLOT + 1; i < KIT_BACK_BUTTON_SLOT; i++) {
            gui.setItem(i, placeholderPane.clone());
        }

        populateKitIconSlot(gui, multiRewardConfigBeingEdited);
        populateKitNameButton(gui, multiRewardConfigBeingEdited);
        populateKitRarityButton(gui, multiRewardConfigBeingEdited);
        populateKitAmountButton(gui, multiRewardConfigBeingEdited);

        // Back & Save Button
        gui.setItem(KIT_BACK_BUTTON_SLOT, buildButton(Material.BARRIER, "&cSave & Return to Bundle Config"));

        activeGuiSessions.put(player.getUniqueId(), session);
        player.openInventory(gui);
    }

    /**
     * Puts the resolved kit icon in the icon slot. With no stored icon this is the generated chest
     * button, and if it is left there, saveKitEditorGuiOnClose stores it as the kit's icon.
     */
    private void populateKitIconSlot(Inventory gui, RewardConfig kit) {
        ItemStack icon = resolveKitIcon(kit);
        // Set to 1 so the icon is shown, and later saved, as a single item.
        icon.setAmount(1);
        gui.setItem(KIT_ICON_SLOT, icon);
    }

    /** Shared by the kit editor and the reward display stacks so both show the same preview. */
    private ItemStack resolveKitIcon(RewardConfig kit) {
        // Falls back through three sources: the stored base64 stack, then the stored material id,
        // then a generated chest named after the kit. A decoded stack of AIR or BARRIER counts as
        // a failure; the item grant code treats BARRIER as the decoder's error result.
        ItemStack icon = null;
        if (kit.displayIconNbt != null && !kit.displayIconNbt.isEmpty()) {
            ItemStack restored = SpigotUtils.itemStackFromBase64(kit.displayIconNbt);
            if (restored.getType() != Material.AIR && restored.getType() != Material.BARRIER) {
                icon = restored.clone();
            }
        }
        if (icon == null && kit.displayIconItemId != null && !kit.displayIconItemId.isEmpty()) {
            Material mat = BundleUtils.getMaterialFromId(kit.displayIconItemId);
            if (mat != null) {
                icon = new ItemStack(mat, 1);
            }
        }
        if (icon == null) {
            icon = buildButton(Material.CHEST,
                    "&6" + (kit.displayName != null ? kit.displayName : "Unnamed Kit"),
                    "&7Kit Contents Redeem Chest");
        }
        return icon;
    }

    /** Mirrors resolveKitIcon for single COMMAND rewards so they preview like any other item reward. */
    private ItemStack resolveCommandIcon(RewardConfig reward) {
        // Uses the same three-step fallback as resolveKitIcon. The generated paper is named by the
        // preview text, then the display name, then Command Reward, and its lore shows the
        // command.
        ItemStack icon = null;
        if (reward.displayIconNbt != null && !reward.displayIconNbt.isEmpty()) {
            ItemStack restored = SpigotUtils.itemStackFromBase64(reward.displayIconNbt);
            if (restored.getType() != Material.AIR && restored.getType() != Material.BARRIER) {
                icon = restored.clone();
            }
        }
        if (icon == null && reward.displayIconItemId != null && !reward.displayIconItemId.isEmpty()) {
            Material mat = BundleUtils.getMaterialFromId(reward.displayIconItemId);
            if (mat != null) {
                icon = new ItemStack(mat, 1);
            }
        }
        if (icon == null) {
            String name = (reward.commandPreviewText != null && !reward.commandPreviewText.isBlank())
                    ? reward.commandPreviewText
                    : (reward.displayName != null && !reward.displayName.isBlank() ? reward.displayName : "Command Reward");
            icon = buildButton(Material.PAPER, "&f" + name, "&7Command: &f" + (reward.command != null ? reward.command : "Not set"));
        }
        return icon;
    }

    private void populateKitNameButton(Inventory gui, RewardConfig kit) {
        gui.setItem(KIT_NAME_BUTTON_SLOT, buildButton(Material.NAME_TAG, "&6Edit Kit Name", "&7Current:", currentOrNotSet(kit.displayName), "&eClick to set via chat."));
    }

    private void populateKitRarityButton(Inventory gui, RewardConfig kit) {
        RarityTier currentTier = getTierByWeight(kit.weight);
        gui.setItem(KIT_RARITY_BUTTON_SLOT, buildButton(Material.EXPERIENCE_BOTTLE, "&eEdit Kit Rarity/Weight", "&7Current Kit Rarity: " + currentTier.chatColor + currentTier.name, "&9Kit Weight: " + kit.weight, "&bLeft-Click to Cycle Rarity"));
    }

    private void populateKitAmountButton(Inventory gui, RewardConfig kit) {
        // Counts of 0 or less are shown as 1, matching the grant code, which uses max(1, count).
        int amount = kit.count > 0 ? kit.count : 1;
        gui.setItem(KIT_AMOUNT_BUTTON_SLOT, buildButton(Material.HOPPER, "&eEdit Kit Amount",
                "&7How many times this kit's contents are", "&7granted when it's won.",
                "&7Current: &f" + amount,
                "&bLeft-Click: +1 (wraps 1-10)", "&bRight-Click: Reset to 1"));
    }

    /**
     * The permission is checked before anything else. Without it, every slot returns true and the
     * player only gets a message.
     */
    public boolean handleKitEditorGuiClick(Player player, KitEditorGuiSession session, int rawSlot, boolean isRightClick) {
        RewardConfig kit = session.getMultiRewardConfigBeingEdited();
        Inventory gui = session.getInventory();
        boolean hasPermission = player.hasPermission("cratebundles.command.configure_rewards");

        if (!hasPermission) {
            sendLegacyMessage(player, SpigotUtils.formatConfigurableMessage(msgs.guiBundleConfigErrorNoPermissionRewards));
            return true;
        }

        if (rawSlot == KIT_BACK_BUTTON_SLOT) {
            player.closeInventory();
            return true;
        }

        if (rawSlot == KIT_NAME_BUTTON_SLOT) {
            startKitNameEditSession(player, kit, session);
            return true;
        }
        if (rawSlot == KIT_RARITY_BUTTON_SLOT) {
            RarityTier nextTier = cycleToNextTier(kit.weight);
            kit.weight = nextTier.weight;
            sendLegacyMessage(player, SpigotUtils.formatConfigurableMessage(msgs.guiItemPropertyEditorRaritySet, Map.of("%rarity_name%", nextTier.name)));
            ConfigManager.saveConfig();
            populateKitRarityButton(gui, kit);
            return true;
        }
        if (rawSlot == KIT_AMOUNT_BUTTON_SLOT) {
            int current = kit.count > 0 ? kit.count : 1;
            // Left-click steps from 1 to 10 and wraps: 3 becomes 4, and 10 becomes (10 % 10) + 1 =
            // 1. A stored 0 is treated as 1 and becomes 2.
            kit.count = isRightClick ? 1 : (current % 10) + 1; // Cycle 1-10
            sendLegacyMessage(player, SpigotUtils.formatConfigurableMessage(msgs.guiItemPropertyEditorCountSet, Map.of("%count%", String.valueOf(kit.count))));
            ConfigManager.saveConfig();
            populateKitAmountButton(gui, kit);
            return true;
        }

        // Returns false so the player can swap the icon; saveKitEditorGuiOnClose stores whatever
        // ends up in this slot.
        if (rawSlot == KIT_ICON_SLOT) {
            // This slot is handled on close, just allow item manipulation
            return false;
        }
        // The bottom-row slots left at this point, 49-52, hold panes, and clicks on them are
        // consumed.
        if (rawSlot > KIT_ICON_SLOT && rawSlot < 54) {
            return true; // Prevent clicking other buttons
        }

        if (rawSlot >= 0 && rawSlot < 45) { // Sub-reward clicks
            // Right-clicking a tagged sub-reward queues its editor in pendingGuiTransition.
            // handleKitEditorGuiClose then saves this kit first and runs the queued open
            // afterwards.
            if (isRightClick) {
                ItemStack clicked = gui.getItem(rawSlot);
                if (clicked != null && clicked.getType() != Material.AIR) {
                    String rewardIndexStr = SpigotUtils.getStringPDC(clicked, SpigotUtils.KEY_GUI_REWARD_INDEX);
                    if (rewardIndexStr != null) {
                        try {
                            // The tag holds the index within this kit's subRewards list, written
                            // when the kit editor built the stack.
                            int subIndex = Integer.parseInt(rewardIndexStr);
                            if (kit.subRewards == null || subIndex < 0 || subIndex >= kit.subRewards.size()) return false;
                            RewardConfig subReward = kit.subRewards.get(subIndex);

                            // The editor is queued, so the kit editor's close handler opens it
                            // instead of the bundle config.
                            if ("MULTI".equalsIgnoreCase(subReward.type)) {
                                pendingGuiTransition.put(player.getUniqueId(), () -> openKitEditorGui(player, session.getParentBundleKey(), subIndex, subReward));
                                player.closeInventory();
                            } else if ("ITEM".equalsIgnoreCase(subReward.type) || "COMMAND".equalsIgnoreCase(subReward.type)) {
                                // The property editor gets isSubReward true and this kit's index
                                // in the bundle, which its close handler uses to return here.
                                pendingGuiTransition.put(player.getUniqueId(), () -> openItemPropertyEditorGui(player, session.getParentBundleKey(), subIndex, true, session.getMultiRewardIndexInParent(), subReward));
                                player.closeInventory();
                            }
                            return true;
                        } catch (NumberFormatException e) { return false; }
                    }
                }
            }
            return false; // Allow left-click item movement in the main area
        }
        return false;
    }

    /**
     * Saves the icon slot, then rebuilds subRewards from slots 0-44 in slot order, in the same way
     * saveBundleConfigGuiOnClose rebuilds bundle rewards. An empty icon slot clears the stored
     * icon, so resolveKitIcon falls back to the generated chest.
     */
    public void saveKitEditorGuiOnClose(Player player, KitEditorGuiSession session) {
        if (!player.hasPermission("cratebundles.command.configure_rewards")) {
            return;
        }
        RewardConfig kit = session.getMultiRewardConfigBeingEdited();
        Inventory gui = session.getInventory();

        // Save the icon from KIT_ICON_SLOT
        ItemStack iconStack = gui.getItem(KIT_ICON_SLOT);
        if (iconStack != null && iconStack.getType() != Material.AIR) {
            ItemStack toStore = iconStack.clone();
            toStore.setAmount(1);
            kit.displayIconItemId = toStore.getType().name();
            kit.displayIconNbt = SpigotUtils.itemStackToBase64(toStore);
        } else {
            kit.displayIconItemId = null;
            kit.displayIconNbt = null;
        }

        // Save sub-rewards from main area (slots 0-44)
        List<RewardConfig> newSubRewards = new ArrayList<>();
        for (int i = 0; i < 45; i++) {
            ItemStack stack = gui.getItem(i);
            if (stack != null && stack.getType() != Material.AIR) {
                String rewardIndexStr = SpigotUtils.getStringPDC(stack, SpigotUtils.KEY_GUI_REWARD_INDEX);
                RewardConfig existing = null;
                if (rewardIndexStr != null) {
                    try {
                        int idx = Integer.parseInt(rewardIndexStr);
                        if (kit.subRewards != null && idx >= 0 && idx < kit.subRewards.size()) {
                            existing = kit.subRewards.get(idx);
                        }
                    } catch (NumberFormatException ignored) {}
                }

                if (existing != null) {
                    newSubRewards.add(existing);
                } else {
                    // A newly placed item; convert it, keeping its NBT.
                    RewardConfig converted = itemStackToRewardConfig(stack);
                    if (converted != null) {
                        // Sub-rewards dragged into the kit get weight 10, the same value
                        // itemStackToRewardConfig already sets.
                        converted.weight = 10; // Default weight for items placed in kit
                        newSubRewards.add(converted);
                    }
                }
            }
        }
        kit.subRewards = newSubRewards;
        ConfigManager.saveConfig();
        sendLegacyMessage(player, SpigotUtils.formatConfigurableMessage(msgs.guiKitEditorSaved, Map.of("%kit_name%", kit.displayName != null ? kit.displayName : "Kit", "%bundle_key%", session.getParentBundleKey())));
    }

    public void handleKitEditorGuiClose(Player player, KitEditorGuiSession session) {
        // Saves first. A queued transition then replaces the default return to the bundle config,
        // and both kinds of open run on a later tick through runTask.
        saveKitEditorGuiOnClose(player, session);

        Runnable pending = pendingGuiTransition.remove(player.getUniqueId());
        if (pending != null) {
            Bukkit.getScheduler().runTask(plugin, pending);
            return;
        }
        // Now, re-open the main bundle config GUI
        BundleTypeConfig parentBundle = ConfigManager.getConfig().bundleTypes.get(session.getParentBundleKey());
        if (parentBundle != null) {
            Bukkit.getScheduler().runTask(plugin, () -> openBundleConfigGui(player, session.getParentBundleKey(), parentBundle));
        }
    }


    /**
     * Only forgets the GUI holder; chat sessions and pending transitions are left as they are.
     */
    public void closeGuiSession(UUID playerId) {
        activeGuiSessions.remove(playerId);
    }

    // --- Chat Based Edit Sessions ---

    public boolean isAnyChatEditSessionActive(UUID playerId) {
        // A player has at most one chat edit at a time: each start method checks this and refuses
        // with editorAlreadyInSession.
        return activeCmdPreviewEditSessions.containsKey(playerId) ||
                activeCmdStringEditSessions.containsKey(playerId) ||
                activeCmdDescriptionEditSessions.containsKey(playerId) ||
                activePermissionNodeEditSessions.containsKey(playerId) ||
                activeKitPropertyEditSessions.containsKey(playerId) ||
                activeKitNameEditSessions.containsKey(playerId);
    }

    /**
     * Checks the session maps in a fixed order and hands the message to the first match. Since the
     * start methods refuse a second session, at most one map holds the player.
     */
    public void handleChatInput(Player player, String message) {
        UUID playerId = player.getUniqueId();
        // The message is trimmed once here; the handlers compare keywords and check for emptiness
        // on this trimmed text.
        final String trimmedMessage = message.trim();

        if (activeCmdPreviewEditSessions.containsKey(playerId)) {
            handleCommandPreviewTextEdit(player, trimmedMessage);
        } else if (activeCmdStringEditSessions.containsKey(playerId)) {
            handleCommandStringEdit(player, trimmedMessage);
        } else if (activeCmdDescriptionEditSessions.containsKey(playerId)) {
            handleCommandDescriptionEdit(player, trimmedMessage);
        } else if (activePermissionNodeEditSessions.containsKey(playerId)) {
            handlePermissionNodeEdit(player, trimmedMessage);
        } else if (activeKitNameEditSessions.containsKey(playerId)) {
            handleKitNameEdit(player, trimmedMessage);
        } else if (activeKitPropertyEditSessions.containsKey(playerId)) {
            handleKitPropertyEdit(player, trimmedMessage);
        }
    }

    // --- Helpers for transitioning from chat sessions back to GUIs ---

    /**
     * Parks a no-op transition so the editor GUI's close handler consumes it instead of
     * reopening a GUI while the player types the chat input.
     */
    private void suppressNextGuiCloseReopen(Player player, Object sourceGuiSession) {
        // Parks the no-op only for the two editor session types whose close handlers read
        // pendingGuiTransition; for other sources nothing is parked.
        if (sourceGuiSession instanceof ItemPropertyEditorGuiSession
                || sourceGuiSession instanceof KitEditorGuiSession) {
            pendingGuiTransition.put(player.getUniqueId(), () -> {});
        }
    }

    private void reopenItemPropertyEditorIfSource(Player player, Object sourceGuiSession) {
        // Reopens the editor with the same session data, so it shows the edited values; the open
        // runs on a later tick through runTask.
        if (sourceGuiSession instanceof ItemPropertyEditorGuiSession source) {
            // Reopen the item editor with the same reward so the player lands exactly where they came from
            Bukkit.getScheduler().runTask(plugin, () -> openItemPropertyEditorGui(player, source.getParentBundleKey(), source.getRewardIndexInParent(), source.isSubReward(), source.getMultiRewardParentIndex(), source.getRewardToEdit()));
            return;
        }
        // Any other source: nothing to reopen.
    }

    // Command Preview Text Editing
    public void startCommandPreviewTextEditSession(Player player, RewardConfig rewardConfig, Object sourceGuiSession) {
        if (isAnyChatEditSessionActive(player.getUniqueId())) {
            sendLegacyMessage(player, SpigotUtils.formatConfigurableMessage(msgs.editorAlreadyInSession));
            return;
        }
        // The no-op is parked before closeInventory because the close handler runs during the
        // close and would otherwise reopen the bundle config or the kit editor. The chat session
        // is registered only after the close.
        suppressNextGuiCloseReopen(player, sourceGuiSession);
        player.closeInventory();
        CommandPreviewTextEditSession session = new CommandPreviewTextEditSession(player.getUniqueId(), rewardConfig, sourceGuiSession);
        activeCmdPreviewEditSessions.put(player.getUniqueId(), session);

        // A null value is shown as an empty string; the template chosen below tells set apart from
        // not set.
        String currentValueStr = SpigotUtils.formatColorCodes(rewardConfig.commandPreviewText != null ? rewardConfig.commandPreviewText : "");
        String currentMessageTemplate = (rewardConfig.commandPreviewText != null && !rewardConfig.commandPreviewText.isEmpty()) ? msgs.editorCmdPreviewNameCurrent : msgs.editorCmdPreviewNameCurrentNotSet;

        sendLegacyMessage(player, SpigotUtils.formatConfigurableMessage(msgs.editorCmdPreviewNameTitle));
        sendLegacyMessage(player, SpigotUtils.formatConfigurableMessage(msgs.editorCmdPreviewNamePrompt1));
        sendLegacyMessage(player, SpigotUtils.formatConfigurableMessage(msgs.editorCmdPreviewNamePrompt2));
        sendLegacyMessage(player, SpigotUtils.formatConfigurableMessage(currentMessageTemplate, Map.of("%current_value%", currentValueStr)));
        sendLegacyMessage(player, SpigotUtils.formatConfigurableMessage(msgs.editorCmdPreviewNameInstructions));
    }

    private void handleCommandPreviewTextEdit(Player player, String message) { // message is already trimmed
        CommandPreviewTextEditSession session = activeCmdPreviewEditSessions.get(player.getUniqueId());
        if ("cancel".equalsIgnoreCase(message)) {
            sendLegacyMessage(player, SpigotUtils.formatConfigurableMessage(msgs.editorCmdPreviewNameCancelled));
        } else if ("clear".equalsIgnoreCase(message)) {
            // clear wipes both the preview text and the display name, which the set branch keeps
            // equal.
            session.rewardToEdit.commandPreviewText = null;
            session.rewardToEdit.displayName = null;
            sendLegacyMessage(player, SpigotUtils.formatConfigurableMessage(msgs.editorCmdPreviewNameCleared));
            ConfigManager.saveConfig();
        } else {
            session.rewardToEdit.commandPreviewText = message;
            // Keeping displayName equal to the preview text makes the editor title, the icon and
            // the reward messages show the same name.
            session.rewardToEdit.displayName = message; // Also update displayName
            sendLegacyMessage(player, SpigotUtils.formatConfigurableMessage(msgs.editorCmdPreviewNameSet, Map.of("%new_value%", SpigotUtils.formatColorCodes(message))));
            ConfigManager.saveConfig();
        }
        // The session ends after any answer, including cancel, and the editor is reopened in all
        // three cases.
        activeCmdPreviewEditSessions.remove(player.getUniqueId());
        reopenItemPropertyEditorIfSource(player, session.sourceGuiSession);
    }

    // Command String Editing
    public void startCommandStringEditSession(Player player, RewardConfig rewardConfig, Object sourceGuiSession) {
        if (isAnyChatEditSessionActive(player.getUniqueId())) {
            sendLegacyMessage(player, SpigotUtils.formatConfigurableMessage(msgs.editorAlreadyInSession));
            return;
        }
        suppressNextGuiCloseReopen(player, sourceGuiSession);
        player.closeInventory();
        CommandStringEditSession session = new CommandStringEditSession(player.getUniqueId(), rewardConfig, sourceGuiSession);
        activeCmdStringEditSessions.put(player.getUniqueId(), session);
        sendLegacyMessage(player, SpigotUtils.formatConfigurableMessage(msgs.editorCmdStringTitle));
        sendLegacyMessage(player, SpigotUtils.formatConfigurableMessage(msgs.editorCmdStringPrompt1));
        sendLegacyMessage(player, SpigotUtils.formatConfigurableMessage(msgs.editorCmdStringPrompt2));
        String currentValue = rewardConfig.command != null && !rewardConfig.command.isEmpty() ? rewardConfig.command : "Not set";
        sendLegacyMessage(player, SpigotUtils.formatConfigurableMessage(msgs.editorCmdStringCurrent, Map.of("%current_value%", currentValue)));
        sendLegacyMessage(player, SpigotUtils.formatConfigurableMessage(msgs.editorCmdStringInstructions));
    }
    private void handleCommandStringEdit(Player player, String message) { // message is already trimmed
        CommandStringEditSession session = activeCmdStringEditSessions.get(player.getUniqueId());
        // Unlike the other text editors, this one has no clear keyword. An empty message clears
        // the command, and any other text, including the word clear, becomes the command as typed.
        if ("cancel".equalsIgnoreCase(message)) {
            sendLegacyMessage(player, SpigotUtils.formatConfigurableMessage(msgs.editorCmdStringCancelled));
        } else if (message.isEmpty()) {
            session.rewardToEdit.command = null;
            sendLegacyMessage(player, SpigotUtils.formatConfigurableMessage(msgs.editorCmdStringCleared));
            ConfigManager.saveConfig();
        } else {
            session.rewardToEdit.command = message;
            sendLegacyMessage(player, SpigotUtils.formatConfigurableMessage(msgs.editorCmdStringSet, Map.of("%new_value%", message)));
            ConfigManager.saveConfig();
        }
        activeCmdStringEditSessions.remove(player.getUniqueId());
        reopenItemPropertyEditorIfSource(player, session.sourceGuiSession);
    }

    // Command Description Editing
    public void startCommandDescriptionEditSession(Player player, RewardConfig rewardConfig, Object sourceGuiSession) {
        if (isAnyChatEditSessionActive(player.getUniqueId())) {
            sendLegacyMessage(player, SpigotUtils.formatConfigurableMessage(msgs.editorAlreadyInSession));
            return;
        }
        suppressNextGuiCloseReopen(player, sourceGuiSession);
        player.closeInventory();
        CommandDescriptionEditSession session = new CommandDescriptionEditSession(player.getUniqueId(), rewardConfig, sourceGuiSession);
        activeCmdDescriptionEditSessions.put(player.getUniqueId(), session);

        String currentValueStr = SpigotUtils.formatColorCodes(rewardConfig.description != null ? rewardConfig.description : "");
        String currentMessageTemplate = (rewardConfig.description != null && !rewardConfig.description.isEmpty()) ? msgs.editorCmdDescCurrent : msgs.editorCmdDescCurrentNotSet;

        sendLegacyMessage(player, SpigotUtils.formatConfigurableMessage(msgs.editorCmdDescTitle));
        sendLegacyMessage(player, SpigotUtils.formatConfigurableMessage(msgs.editorCmdDescPrompt1));
        sendLegacyMessage(player, SpigotUtils.formatConfigurableMessage(msgs.editorCmdDescPrompt2));
        sendLegacyMessage(player, SpigotUtils.formatConfigurableMessage(msgs.editorCmdDescPrompt3));
        sendLegacyMessage(player, SpigotUtils.formatConfigurableMessage(currentMessageTemplate, Map.of("%current_value%", currentValueStr)));
        sendLegacyMessage(player, SpigotUtils.formatConfigurableMessage(msgs.editorCmdDescInstructions));
    }

    private void handleCommandDescriptionEdit(Player player, String message) { // message is already trimmed
        CommandDescriptionEditSession session = activeCmdDescriptionEditSessions.get(player.getUniqueId());
        if ("cancel".equalsIgnoreCase(message)) {
            sendLegacyMessage(player, SpigotUtils.formatConfigurableMessage(msgs.editorCmdDescCancelled));
        } else if ("clear".equalsIgnoreCase(message)) {
            session.rewardToEdit.description = null;
            sendLegacyMessage(player, SpigotUtils.formatConfigurableMessage(msgs.editorCmdDescCleared));
            ConfigManager.saveConfig();
        } else {
            // The text is stored raw with its color codes. They are formatted only where it is
            // shown, as in the confirmation below and in preview lore.
            session.rewardToEdit.description = message; // Saves the input directly
            sendLegacyMessage(player, SpigotUtils.formatConfigurableMessage(msgs.editorCmdDescSet, Map.of("%new_value%", SpigotUtils.formatColorCodes(message))));
            ConfigManager.saveConfig();
        }
        activeCmdDescriptionEditSessions.remove(player.getUniqueId());
        reopenItemPropertyEditorIfSource(player, session.sourceGuiSession);
    }


    // Permission Node Editing
    public void startPermissionNodeEditSession(Player player, BundleTypeConfig bundleConfig, Object sourceGuiSession) {
        if (isAnyChatEditSessionActive(player.getUniqueId())) {
            sendLegacyMessage(player, SpigotUtils.formatConfigurableMessage(msgs.editorAlreadyInSession));
            return;
        }
        // The GUI is closed without parking a transition, and handlePermissionNodeEdit does not
        // reopen a GUI when the edit ends.
        player.closeInventory();
        PermissionNodeEditSession session = new PermissionNodeEditSession(player.getUniqueId(), bundleConfig, sourceGuiSession);
        activePermissionNodeEditSessions.put(player.getUniqueId(), session);

        // The bundle key for the default-node message comes from the source GUI session; any other
        // kind of source shows unknown.
        String bundleKey = sourceGuiSession instanceof BundleConfigGuiSession source ? source.getBundleKey() : "unknown";
        String currentNodeDisplay;
        if (bundleConfig.permissionNodeToOpen != null && !bundleConfig.permissionNodeToOpen.isEmpty()) {
            currentNodeDisplay = SpigotUtils.getLegacySerializer().serialize(SpigotUtils.formatConfigurableMessage(msgs.editorPermissionNodeCurrent, Map.of("%current_node%", bundleConfig.permissionNodeToOpen)));
        } else {
            currentNodeDisplay = SpigotUtils.getLegacySerializer().serialize(SpigotUtils.formatConfigurableMessage(msgs.editorPermissionNodeCurrentDefault, Map.of("%bundle_key%", bundleKey)));
        }

        sendLegacyMessage(player, SpigotUtils.formatConfigurableMessage(msgs.editorPermissionNodeTitle));
        sendLegacyMessage(player, SpigotUtils.formatConfigurableMessage(msgs.editorPermissionNodePrompt));
        // currentNodeDisplay was serialized to a legacy string above, so it is parsed back into a
        // component here before sending.
        sendLegacyMessage(player, SpigotUtils.toComponent(currentNodeDisplay));
        sendLegacyMessage(player, SpigotUtils.formatConfigurableMessage(msgs.editorPermissionNodeInstructions));
    }

    private void handlePermissionNodeEdit(Player player, String message) { // message is already trimmed
        PermissionNodeEditSession session = activePermissionNodeEditSessions.get(player.getUniqueId());
        if ("cancel".equalsIgnoreCase(message)) {
            sendLegacyMessage(player, SpigotUtils.formatConfigurableMessage(msgs.editorPermissionNodeCancelled));
        } else if ("clear".equalsIgnoreCase(message)) {
            session.bundleConfigToEdit.permissionNodeToOpen = null;
            sendLegacyMessage(player, SpigotUtils.formatConfigurableMessage(msgs.guiBundleConfigPermissionNodeCleared));
            ConfigManager.saveConfig();
        } else {
            // A node must be non-empty and contain no spaces. A rejected node keeps the session
            // open, so the player's next chat line is treated as a new attempt.
            if (message.isEmpty() || message.contains(" ")) {
                sendLegacyMessage(player, SpigotUtils.toComponent(ChatColor.RED + "Invalid permission node format. Cannot be empty or contain spaces."));
                return;
            }
            session.bundleConfigToEdit.permissionNodeToOpen = message;
            sendLegacyMessage(player, SpigotUtils.formatConfigurableMessage(msgs.guiBundleConfigPermissionNodeSet, Map.of("%node%", message)));
            ConfigManager.saveConfig();
        }
        activePermissionNodeEditSessions.remove(player.getUniqueId());

    }

    // --- Kit Name Editing Session ---
    public void startKitNameEditSession(Player player, RewardConfig kitConfig, Object sourceGuiSession) {
        if (isAnyChatEditSessionActive(player.getUniqueId())) {
            sendLegacyMessage(player, SpigotUtils.formatConfigurableMessage(msgs.editorAlreadyInSession));
            return;
        }
        suppressNextGuiCloseReopen(player, sourceGuiSession);
        player.closeInventory();
        KitNameEditSession session = new KitNameEditSession(player.getUniqueId(), kitConfig, sourceGuiSession);
        activeKitNameEditSessions.put(player.getUniqueId(), session);
        // The kit name session reuses the display name messages of the kit property wizard.
        sendLegacyMessage(player, SpigotUtils.formatConfigurableMessage(msgs.editorKitPropertyDisplayNamePrompt, Map.of("%current_value%", SpigotUtils.formatColorCodes(kitConfig.displayName != null ? kitConfig.displayName : "none"))));
        sendLegacyMessage(player, SpigotUtils.formatConfigurableMessage(msgs.editorKitPropertyInstructions));
    }

    private void handleKitNameEdit(Player player, String message) {
        KitNameEditSession session = activeKitNameEditSessions.get(player.getUniqueId());
        if ("cancel".equalsIgnoreCase(message)) {
            sendLegacyMessage(player, SpigotUtils.formatConfigurableMessage(msgs.editorKitPropertyCancelled));
        } else {
            // An empty name keeps the session open, so the next chat line is treated as a new
            // attempt.
            if (message.isEmpty()) {
                sendLegacyMessage(player, SpigotUtils.formatConfigurableMessage(msgs.editorKitPropertyDisplayNameErrorEmpty));
                // Re-prompt by not removing the session
                return;
            } else {
                session.kitConfig.displayName = message;
                sendLegacyMessage(player, SpigotUtils.formatConfigurableMessage(msgs.editorKitPropertyDisplayNameSet, Map.of("%new_value%", SpigotUtils.formatColorCodes(message))));
                ConfigManager.saveConfig();
            }
        }
        activeKitNameEditSessions.remove(player.getUniqueId());
        // Reopens the kit editor with the same kit on a later tick; cancel reopens it as well.
        reopenKitEditorIfSource(player, session.sourceGuiSession);
    }

    private void reopenKitEditorIfSource(Player player, Object sourceGuiSession) {
        if (sourceGuiSession instanceof KitEditorGuiSession source) {
            Bukkit.getScheduler().runTask(plugin, () -> openKitEditorGui(player, source.getParentBundleKey(), source.getMultiRewardIndexInParent(), source.getMultiRewardConfigBeingEdited()));
            return;
        }
    }
    /**
     * Starts a chat wizard over kit properties. It begins at whichever property
     * KitPropertyEditSession sets first, and promptNextKitProperty passes over steps that have no
     * prompt.
     */
    public void startKitPropertyEditSession(Player player, String parentBundleKey, int multiRewardIndex, RewardConfig kitToEdit) {
        if (isAnyChatEditSessionActive(player.getUniqueId())) {
            sendLegacyMessage(player, SpigotUtils.formatConfigurableMessage(msgs.editorAlreadyInSession));
            return;
        }
        player.closeInventory();
        KitPropertyEditSession session = new KitPropertyEditSession(player.getUniqueId(), parentBundleKey, multiRewardIndex, kitToEdit);
        activeKitPropertyEditSessions.put(player.getUniqueId(), session);
        sendLegacyMessage(player, SpigotUtils.formatConfigurableMessage(msgs.editorKitPropertyTitle));
        sendLegacyMessage(player, SpigotUtils.formatConfigurableMessage(msgs.editorKitPropertyEditingKit, Map.of("%kit_name%", SpigotUtils.formatColorCodes(kitToEdit.displayName != null ? kitToEdit.displayName : "Unnamed Kit"))));
        sendLegacyMessage(player, SpigotUtils.formatConfigurableMessage(msgs.editorKitPropertyInstructions));
        promptNextKitProperty(player, session);
    }

    private void handleKitPropertyEdit(Player player, String message) { // message is already trimmed
        KitPropertyEditSession session = activeKitPropertyEditSessions.get(player.getUniqueId());
        // Drives a step-by-step chat wizard. Only DISPLAY_NAME and WEIGHT have prompts;
        // promptNextKitProperty steps past the icon and description steps.
        KitProperty currentProperty = session.getCurrentPropertyBeingEdited();
        boolean processedSuccessfully = false;
        boolean repromptSame = false;
        Map<String, String> placeholders = new HashMap<>();


        // Cancel ends the wizard without saving. Values from earlier steps have already been
        // written onto the kit object in memory and stay there until the next save.
        if ("cancel".equalsIgnoreCase(message)) {
            sendLegacyMessage(player, SpigotUtils.formatConfigurableMessage(msgs.editorKitPropertyCancelled));
            activeKitPropertyEditSessions.remove(player.getUniqueId());
            return;
        }
        // skip moves past the current step without changing it. The message names the step, so
        // DISPLAY_NAME shows as display name.
        if ("skip".equalsIgnoreCase(message)) {
            placeholders.put("%property_name%", currentProperty.name().toLowerCase().replace("_", " "));
            sendLegacyMessage(player, SpigotUtils.formatConfigurableMessage(msgs.editorKitPropertySkipped, placeholders));
            processedSuccessfully = true;
        } else {
            switch (currentProperty) {
                case DISPLAY_NAME:
                    if (message.isEmpty()) {
                        sendLegacyMessage(player, SpigotUtils.formatConfigurableMessage(msgs.editorKitPropertyDisplayNameErrorEmpty));
                        repromptSame = true;
                    } else {
                        session.getKitConfig().displayName = message;
                        placeholders.put("%new_value%", SpigotUtils.formatColorCodes(message));
                        sendLegacyMessage(player, SpigotUtils.formatConfigurableMessage(msgs.editorKitPropertyDisplayNameSet, placeholders));
                        processedSuccessfully = true;
                    }
                    break;
                case WEIGHT:
                    try {
                        // A weight must parse as an integer above 0; 0, negative numbers or text
                        // re-prompt the same step.
                        int weight = Integer.parseInt(message);
                        if (weight > 0) {
                            session.getKitConfig().weight = weight;
                            placeholders.put("%new_value%", String.valueOf(weight));
                            sendLegacyMessage(player, SpigotUtils.formatConfigurableMessage(msgs.editorKitPropertyWeightSet, placeholders));
                            processedSuccessfully = true;
                        } else {
                            sendLegacyMessage(player, SpigotUtils.formatConfigurableMessage(msgs.editorKitPropertyWeightErrorPositive));
                            repromptSame = true;
                        }
                    } catch (NumberFormatException e) {
                        sendLegacyMessage(player, SpigotUtils.formatConfigurableMessage(msgs.editorKitPropertyWeightErrorFormat));
                        repromptSame = true;
                    }
                    break;
                default:
                    break;
            }
        }

        // Only a successful answer or skip advances, and an invalid answer re-sends the same
        // prompt. A message on a step without its own case does neither.
        if (processedSuccessfully) {
            KitProperty nextProperty = getNextPropertyToEdit(currentProperty);
            session.setCurrentPropertyBeingEdited(nextProperty);
            promptNextKitProperty(player, session);
        } else if (repromptSame) {
            promptNextKitProperty(player, session);
        }
    }

    private KitProperty getNextPropertyToEdit(KitProperty current) {
        // The steps run in a fixed order: DISPLAY_NAME, ICON_ITEM_ID, ICON_NBT, WEIGHT,
        // DESCRIPTION, FINISHED. FINISHED and any other value map to FINISHED.
        return switch (current) {
            case DISPLAY_NAME -> KitProperty.ICON_ITEM_ID;
            case ICON_ITEM_ID -> KitProperty.ICON_NBT;
            case ICON_NBT -> KitProperty.WEIGHT;
            case WEIGHT -> KitProperty.DESCRIPTION;
            case DESCRIPTION -> KitProperty.FINISHED;
            default -> KitProperty.FINISHED;
        };
    }

    /**
     * Sends the prompt for the current step. A wizard starting at DISPLAY_NAME asks for the name,
     * passes over both icon steps to WEIGHT, then passes over DESCRIPTION to FINISHED. FINISHED
     * saves the config and ends the session.
     */
    private void promptNextKitProperty(Player player, KitPropertyEditSession session) {
        KitProperty current = session.getCurrentPropertyBeingEdited();
        RewardConfig kitConfig = session.getKitConfig();
        String currentKitNameRaw = kitConfig.displayName != null ? kitConfig.displayName : "this kit";
        Map<String, String> placeholders = Map.of("%kit_name%", SpigotUtils.formatColorCodes(currentKitNameRaw));
        String promptTemplate = null;

        switch (current) {
            case DISPLAY_NAME:
                // Map.of is immutable, so the placeholders are copied into a HashMap before the
                // current value is added.
                placeholders = new HashMap<>(placeholders);
                placeholders.put("%current_value%", SpigotUtils.formatColorCodes(kitConfig.displayName != null ? kitConfig.displayName : "none"));
                promptTemplate = msgs.editorKitPropertyDisplayNamePrompt;
                break;
            case WEIGHT:
                placeholders = new HashMap<>(placeholders);
                placeholders.put("%current_value%", String.valueOf(kitConfig.weight));
                promptTemplate = msgs.editorKitPropertyWeightPrompt;
                break;
            case FINISHED:
                sendLegacyMessage(player, SpigotUtils.formatConfigurableMessage(msgs.editorKitPropertyFinished, placeholders));
                ConfigManager.saveConfig();
                activeKitPropertyEditSessions.remove(player.getUniqueId());
                return;
            default:
                // Steps without a prompt are passed over.
                session.setCurrentPropertyBeingEdited(getNextPropertyToEdit(current));
                promptNextKitProperty(player, session);
                return;
        }
        // A null template can only come from the messages config. In that case the wizard ends
        // with a generic error instead of sending an empty prompt.
        if (promptTemplate != null) {
            sendLegacyMessage(player, SpigotUtils.formatConfigurableMessage(promptTemplate, placeholders));
        } else {
            sendLegacyMessage(player, SpigotUtils.formatConfigurableMessage(msgs.editorKitPropertyErrorGeneric));
            activeKitPropertyEditSessions.remove(player.getUniqueId());
        }
    }

    // --- Admin Lore Toggle ---
    public boolean toggleAdminLorePreview(Player player) {
        UUID id = player.getUniqueId();
        // Flips the stored flag, treating a missing entry as off, and returns the new state.
        boolean newState = !adminLorePreviewEnabled.getOrDefault(id, false);
        adminLorePreviewEnabled.put(id, newState);
        return newState;
    }

    public boolean isAdminLorePreviewEnabled(Player player) {
        return adminLorePreviewEnabled.getOrDefault(player.getUniqueId(), false);
    }

    // --- Give/Redeem Logic ---
    public void giveBundleOrKit(CommandSender sender, Player target, String bundleOrKitInput, int amount) {
        // Calls the private method through the SessionManager that the plugin instance returns,
        // not directly on this object.
        CrateBundlesSpigot.getInstance().getSessionManager().giveBundleOrKitInternal(sender, target, bundleOrKitInput, amount);
    }

    private void giveBundleOrKitInternal(CommandSender sender, Player target, String bundleOrKitInput, int amount) {
        // The input is bundle[:kit], lowercased before it is split with a limit of 2. Rare:Dragon
        // Kit gives bundle rare and kit dragon kit, and a:b:c gives bundle a and kit b:c. Bundle
        // keys are therefore looked up in lowercase.
        String[] parts = bundleOrKitInput.toLowerCase().split(":", 2); // Lowercase for bundle key matching
        String bundleKey = parts[0];
        String kitName = parts.length > 1 ? parts[1] : null;

        ModConfig config = ConfigManager.getConfig();
        BundleTypeConfig bundleConf = config.bundleTypes.get(bundleKey); // bundleKey was lowercased above

        if (bundleConf == null) {
            sendLegacyMessage(sender, SpigotUtils.formatConfigurableMessage(ConfigManager.getMessagesConfig().commandGiveErrorBundleNotFound, Map.of("%bundle_type%", bundleKey)));
            return;
        }

        if (kitName != null) {
            // Picks the first MULTI reward whose color-formatted, lowercased display name contains
            // the kit text, so a partial name such as drag matches Dragon Kit.
            RewardConfig targetKit = bundleConf.rewards.stream()
                    .filter(r -> "MULTI".equalsIgnoreCase(r.type))
                    .filter(r -> r.displayName != null && SpigotUtils.formatColorCodes(r.displayName).toLowerCase().contains(kitName.toLowerCase()))
                    .findFirst().orElse(null);

            if (targetKit != null) {
                // indexOf gives the kit's position in the bundle list. The redeem chest carries
                // that index, which redeemKitChest later uses to find the kit.
                int kitIndex = bundleConf.rewards.indexOf(targetKit);
                ItemStack redeemChest = BundleUtils.createKitRedeemChest(bundleKey, kitIndex, targetKit.displayName);
                // Each copy is a separate clone passed to addOrDrop, so copies that do not fit are
                // dropped at the player's feet.
                for (int i = 0; i < amount; i++) {
                    addOrDrop(target, redeemChest.clone());
                }
                sendLegacyMessage(sender, SpigotUtils.toComponent(ChatColor.GREEN + "Gave " + amount + "x of Kit Redeem Chest for '" + targetKit.displayName + "' to " + target.getName()));
            } else {
                sendLegacyMessage(sender, SpigotUtils.toComponent(ChatColor.RED + "Error: Kit '" + kitName + "' not found in bundle '" + bundleKey + "'."));
            }
        } else {
            String displayNameString = bundleConf.displayName != null ? bundleConf.displayName : bundleKey;
            // A bundle is given as one stack built with the requested amount.
            ItemStack bundleStack = BundleUtils.createBundleItemStack(bundleKey, amount, displayNameString);
            addOrDrop(target, bundleStack);
            sendLegacyMessage(sender, SpigotUtils.formatConfigurableMessage(ConfigManager.getMessagesConfig().commandGiveSuccess, Map.of("%amount%", String.valueOf(amount),"%bundle_display_name%", displayNameString,"%player_name%", target.getName())));
        }
    }

    /**
     * Consumes a chest only after the kit has been granted. A chest whose bundle, index or kit no
     * longer resolves is destroyed, while a chest that meets a full inventory is kept.
     */
    public void redeemKitChest(Player player, ItemStack kitChest, String parentBundleKey, int multiRewardIndex) {
        ModConfig config = ConfigManager.getConfig();
        BundleTypeConfig bundleConf = config.bundleTypes.get(parentBundleKey);
        // setAmount(0) empties the whole held stack, not just one chest.
        if (bundleConf == null || bundleConf.rewards == null || multiRewardIndex < 0 || multiRewardIndex >= bundleConf.rewards.size()) {
            sendLegacyMessage(player, SpigotUtils.formatConfigurableMessage(msgs.errorKitChestOriginalConfigNotFound));
            kitChest.setAmount(0);
            return;
        }

        RewardConfig multiReward = bundleConf.rewards.get(multiRewardIndex);
        if (!"MULTI".equalsIgnoreCase(multiReward.type) || multiReward.subRewards == null || multiReward.subRewards.isEmpty()) {
            sendLegacyMessage(player, SpigotUtils.formatConfigurableMessage(msgs.errorKitChestInvalidOrEmpty));
            kitChest.setAmount(0); // Consume the broken item
            return;
        }

        // The space check, for every copy of the kit, happens before anything is granted. If it
        // fails, the chest is kept and the player can try again after making room.
        if (!BundleUtils.canPlayerHoldAllKitRewards(player, subRewardsOfAllCopies(multiReward))) {
            sendLegacyMessage(player, SpigotUtils.formatConfigurableMessage(msgs.inventoryStillTooFullForKitRedemption));
            return; // Don't consume the chest
        }

        sendLegacyMessage(player, SpigotUtils.formatConfigurableMessage(msgs.redeemingKitContents));
        // Grant the kit contents the configured number of times
        int kitAmount = Math.max(1, multiReward.count);
        // Sub-rewards are granted in list order and repeated count times, with a minimum of 1. No
        // per-item sound plays; one level-up sound follows the loop.
        for (int copy = 0; copy < kitAmount; copy++) {
            for (RewardConfig subReward : multiReward.subRewards) {
                giveRewardToPlayerInternal(player, subReward, false, false);
            }
        }

        // Creative players keep the chest; other players lose one from the stack.
        if (player.getGameMode() != GameMode.CREATIVE) {
            kitChest.subtract(1);
        }
        player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1.0f, 1.0f);
        sendLegacyMessage(player, SpigotUtils.formatConfigurableMessage(msgs.rewardReceivedKit, Map.of("%kit_name%", SpigotUtils.formatColorCodes(multiReward.displayName))));
    }


    /**
     * A kit that fits is granted in full, with one sound and one message. A kit that does not fit
     * becomes a redeem chest for later. A kit with an empty or missing sub-reward list skips this
     * branch and takes the single-reward path.
     */
    public void giveRewardToPlayer(Player player, RewardConfig reward) {
        if ("MULTI".equalsIgnoreCase(reward.type) && reward.subRewards != null && !reward.subRewards.isEmpty()) {
            if (!BundleUtils.canPlayerHoldAllKitRewards(player, subRewardsOfAllCopies(reward))) {
                // The chest needs the kit's bundle key and index, found by searching the config
                // for this reward. A reward that is in no bundle gives unknown_bundle and index
                // -1.
                String parentKey = getParentBundleKeyForReward(reward);
                int index = getRewardIndexInParent(parentKey, reward);
                ItemStack redeemChest = BundleUtils.createKitRedeemChest(parentKey, index, reward.displayName);
                addOrDrop(player, redeemChest);
                sendLegacyMessage(player, SpigotUtils.formatConfigurableMessage(msgs.inventoryFullKitRedeemChestGiven));
                player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1.0f, 1.0f);
            } else {
                int kitAmount = Math.max(1, reward.count);
                for (int copy = 0; copy < kitAmount; copy++) {
                    for (RewardConfig subReward : reward.subRewards) {
                        giveRewardToPlayerInternal(player, subReward, false, false);
                    }
                }
                player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1.0f, 1.0f);
                sendLegacyMessage(player, SpigotUtils.formatConfigurableMessage(msgs.rewardReceivedKit, Map.of("%kit_name%", SpigotUtils.formatColorCodes(reward.displayName))));
            }
        } else {
            giveRewardToPlayerInternal(player, reward, false, true);
        }
    }

    /**
     * Grants one ITEM or COMMAND reward; other types do nothing after validation.
     * playSoundForThisReward is true for a reward granted on its own and false inside kits, whose
     * caller plays a single sound.
     */
    private void giveRewardToPlayerInternal(Player player, RewardConfig reward, boolean isTopLevelMultiReward, boolean playSoundForThisReward) {
        // A reward that fails RewardConfig.isValid is reported and skipped. The method returns
        // rather than throws, so the rest of a kit is still granted.
        if (reward == null || !reward.isValid()) {
            sendLegacyMessage(player, SpigotUtils.formatConfigurableMessage(msgs.errorInvalidRewardDuringOpening));
            return;
        }

        if ("ITEM".equalsIgnoreCase(reward.type)) {
            Material itemMaterial = BundleUtils.getMaterialFromId(reward.item);
            if (itemMaterial == null) {
                sendLegacyMessage(player, SpigotUtils.formatConfigurableMessage(msgs.itemNotFoundError));
                return;
            }
            // A count of 0 or less gives one item.
            int totalCountToGive = reward.count > 0 ? reward.count : 1;

            ItemStack baseStack = new ItemStack(itemMaterial, 1);
            // A stored stack replaces the plain material. When decoding yields the BARRIER
            // sentinel, the player is told and the plain material is used.
            if (reward.nbt != null && !reward.nbt.isEmpty()) {
                baseStack = SpigotUtils.itemStackFromBase64(reward.nbt);
                if (baseStack.getType() == Material.BARRIER) { // Check for error sentinel
                    sendLegacyMessage(player, SpigotUtils.formatConfigurableMessage(msgs.itemNbtParseError));
                    baseStack = new ItemStack(itemMaterial, 1); // Fallback
                }
            }
            // Apply display name if it's an ITEM type and has one
            ItemMeta meta = baseStack.getItemMeta();
            if (meta != null && reward.displayName != null && !reward.displayName.isEmpty()) {
                String legacyName = SpigotUtils.getLegacySerializer().serialize(SpigotUtils.toComponent(reward.displayName));
                meta.setDisplayName(legacyName);
                baseStack.setItemMeta(meta);
            }


            // Splits the count into stacks of the max stack size. For example, 100 items with a
            // max of 64 are added as 64 and then 36, and an unstackable item with a max of 1 takes
            // 100 single adds.
            int maxStackSize = baseStack.getMaxStackSize();
            List<ItemStack> drops = new ArrayList<>();

            int remainingCount = totalCountToGive;
            while (remainingCount > 0) {
                int currentStackAmount = Math.min(remainingCount, maxStackSize);
                ItemStack stackToGive = baseStack.clone();
                stackToGive.setAmount(currentStackAmount);

                // addItem returns what did not fit. Those leftovers are collected and dropped
                // together after the loop, with one message.
                HashMap<Integer, ItemStack> overflow = player.getInventory().addItem(stackToGive);
                for (ItemStack item : overflow.values()) {
                    drops.add(item);
                }
                remainingCount -= currentStackAmount;
            }

            if (!drops.isEmpty()) {
                drops.forEach(item -> player.getWorld().dropItemNaturally(player.getLocation(), item));
                sendLegacyMessage(player, SpigotUtils.formatConfigurableMessage(msgs.inventoryFullSomeItemsDropped));
            }

            if (playSoundForThisReward) {
                player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1.0f, 1.0f);
            }
            String name = (reward.displayName != null && !reward.displayName.isEmpty()) ? reward.displayName : baseStack.getType().name();
            sendLegacyMessage(player, SpigotUtils.formatConfigurableMessage(msgs.rewardReceivedItem, Map.of("%item_reward%", name, "%count%", String.valueOf(totalCountToGive))));

        } else if ("COMMAND".equalsIgnoreCase(reward.type)) {
            if (reward.command == null || reward.command.isEmpty()) {
                sendLegacyMessage(player, SpigotUtils.formatConfigurableMessage(msgs.errorCommandRewardIncorrectlyConfigured));
                return;
            }
            // %player% in the command is replaced with the receiving player's name before
            // dispatch.
            String commandToExecute = reward.command.replace("%player%", player.getName());
            // runByServer makes the console the sender; otherwise the command runs as the player,
            // with that player's permissions.
            CommandSender sender = reward.runByServer ? Bukkit.getConsoleSender() : player;
            Bukkit.dispatchCommand(sender, commandToExecute);

            // The feedback names the reward by its preview text, then its display name, then A
            // command.
            String feedbackName = (reward.commandPreviewText != null && !reward.commandPreviewText.isEmpty()) ? reward.commandPreviewText : (reward.displayName != null ? reward.displayName : "A command");
            sendLegacyMessage(player, SpigotUtils.formatConfigurableMessage(msgs.rewardReceivedCommand, Map.of("%item_reward%", SpigotUtils.formatColorCodes(feedbackName))));
            if (playSoundForThisReward) {
                player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1.0f, 1.0f);
            }
        }
    }


    /** What does not fit the player's inventory is dropped at their feet, as item rewards are. */
    private void addOrDrop(Player player, ItemStack stack) {
        // addItem returns the leftovers that did not fit, and each one is dropped at the player's
        // location.
        player.getInventory().addItem(stack).values().forEach(left -> player.getWorld().dropItemNaturally(player.getLocation(), left));
    }

    /** The sub-rewards of every copy that a kit grants, for the space check. */
    private List<RewardConfig> subRewardsOfAllCopies(RewardConfig kit) {
        // Repeats the sub-reward list count times, with a minimum of 1, and flattens it. A count
        // of 3 with sub-rewards A and B gives A, B, A, B, A, B, so the space check covers every
        // copy.
        return Collections.nCopies(Math.max(1, kit.count), kit.subRewards).stream().flatMap(List::stream).collect(Collectors.toList());
    }

    /**
     * Searches bundles in map iteration order and returns the first whose reward list contains
     * this reward, as decided by RewardConfig's equals.
     */
    private String getParentBundleKeyForReward(RewardConfig targetReward) {
        ModConfig config = ConfigManager.getConfig();
        for (Map.Entry<String, BundleTypeConfig> bundleEntry : config.bundleTypes.entrySet()) {
            if (bundleEntry.getValue().rewards != null && bundleEntry.getValue().rewards.contains(targetReward)) {
                return bundleEntry.getKey();
            }
        }
        return "unknown_bundle"; // Fallback
    }

    private int getRewardIndexInParent(String parentKey, RewardConfig targetReward) {
        ModConfig config = ConfigManager.getConfig();
        BundleTypeConfig bundleConf = config.bundleTypes.get(parentKey);
        if (bundleConf != null && bundleConf.rewards != null) {
            return bundleConf.rewards.indexOf(targetReward);
        }
        return -1;
    }


    /**
     * Builds a paper stack marked as a command item. itemStackToRewardConfig later reads the
     * KEY_CMD_IDENTIFIER string tag to turn such a stack into a COMMAND reward. The lore shows the
     * command to admins and a placement hint to others.
     */
    public ItemStack createCommandRepresentationItem(String displayNameRaw, String commandString, boolean isAdmin) {
        ItemStack item = new ItemStack(Material.PAPER);
        item = SpigotUtils.setBooleanPDC(item, SpigotUtils.KEY_CMD_IDENTIFIER, true);
        item = SpigotUtils.setStringPDC(item, SpigotUtils.KEY_REWARD_COUNT, "1"); // Command rewards always count as 1
        // Written after the boolean, under the same key. The string tag is the one
        // itemStackToRewardConfig reads.
        item = SpigotUtils.setStringPDC(item, SpigotUtils.KEY_CMD_IDENTIFIER, commandString); // Store the original command string

        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            String legacyName = SpigotUtils.getLegacySerializer().serialize(SpigotUtils.toComponent(displayNameRaw));
            meta.setDisplayName(legacyName);

            List<Component> lore = new ArrayList<>();
            if (isAdmin) {
                lore.add(SpigotUtils.toComponent(ChatColor.AQUA + "Command: " + ChatColor.WHITE + commandString));
            } else {
                lore.add(SpigotUtils.toComponent(ChatColor.GRAY + "Place in bundle config GUI to customize."));
            }
            lore.add(SpigotUtils.toComponent(ChatColor.YELLOW + "Can be edited in GUI properties."));
            // Bukkit lore is List<String>
            List<String> legacyLore = lore.stream().map(c -> SpigotUtils.getLegacySerializer().serialize(c)).collect(Collectors.toList());
            meta.setLore(legacyLore);
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * Builds the stack shown for one reward in previews and editors. ITEM rewards restore their
     * stored stack and fall back to the material id or a barrier, while kits and commands use
     * their resolvers. Weight and count tags are added in every case. Previews get description and
     * optional admin lore, and config editors get the index tags that the click and close handlers
     * read back.
     */
    public ItemStack createItemDisplayStackForPreviewOrConfig(RewardConfig reward, String bundleKey, int rewardIndex, Player player, boolean isConfigEditor, boolean isSubReward, int multiRewardParentIndex) {
        ItemStack displayStack = new ItemStack(Material.PAPER, 1); // Default

        if ("ITEM".equalsIgnoreCase(reward.type)) {
            ItemStack restored = (reward.nbt != null && !reward.nbt.isEmpty())
                    ? SpigotUtils.itemStackFromBase64(reward.nbt) : null;
            if (restored != null && restored.getType() != Material.AIR && restored.getType() != Material.BARRIER) {
                displayStack = restored.clone();
                int amount = reward.count > 0 ? reward.count : 1;
                // The shown amount is clamped between 1 and the max stack size, so a count of 100
                // of a 64-stack item shows 64.
                displayStack.setAmount(Math.max(1, Math.min(amount, displayStack.getMaxStackSize())));
            } else {
                Material mat = BundleUtils.getMaterialFromId(reward.item);
                // An unknown material id is shown as a barrier.
                displayStack = new ItemStack(mat != null ? mat : Material.BARRIER, reward.count > 0 ? reward.count : 1);
                if (reward.displayName != null && !reward.displayName.isEmpty()) {
                    ItemMeta meta = displayStack.getItemMeta();
                    if (meta != null) {
                        meta.setDisplayName(SpigotUtils.getLegacySerializer().serialize(SpigotUtils.toComponent(reward.displayName)));
                        displayStack.setItemMeta(meta);
                    }
                }
            }
        } else if ("MULTI".equalsIgnoreCase(reward.type)) {
            displayStack = resolveKitIcon(reward);
        } else if ("COMMAND".equalsIgnoreCase(reward.type)) {
            displayStack = resolveCommandIcon(reward);
        }

        // Stored as strings. The count is written as stored, so a kit with count 0 is tagged 0.
        displayStack = SpigotUtils.setStringPDC(displayStack, SpigotUtils.KEY_REWARD_WEIGHT, String.valueOf(reward.weight));
        displayStack = SpigotUtils.setStringPDC(displayStack, SpigotUtils.KEY_REWARD_COUNT, String.valueOf(reward.count));

        // A preview reward shows its description as lore; a player with /bundle adminlore on also
        // sees its rarity tier and weight.
        if (!isConfigEditor && player != null) {
            ItemMeta meta = displayStack.getItemMeta();
            if (meta != null) {
                // Existing lore, such as the command line on a generated command icon, is kept,
                // and the new lines are appended after it.
                List<String> lore = meta.hasLore() ? new ArrayList<>(meta.getLore()) : new ArrayList<>();
                if (reward.description != null && !reward.description.isBlank()) {
                    lore.add(SpigotUtils.formatColorCodes(reward.description));
                }
                // Admin lore shows the tier name in its color and the raw weight, using this
                // manager's per-player toggle.
                if (isAdminLorePreviewEnabled(player)) {
                    RarityTier tier = getTierByWeight(reward.weight);
                    lore.add(SpigotUtils.formatColorCodes("&7Current Tier: " + tier.chatColor + tier.name));
                    lore.add(SpigotUtils.formatColorCodes("&7Weight: " + reward.weight));
                }
                meta.setLore(lore);
                displayStack.setItemMeta(meta);
            }
        }

        if (isConfigEditor) {
            displayStack = SpigotUtils.setBooleanPDC(displayStack, SpigotUtils.KEY_GUI_CONFIG_REWARD_ITEM, true);
            displayStack = SpigotUtils.setStringPDC(displayStack, SpigotUtils.KEY_GUI_BUNDLE_KEY, bundleKey);
            // rewardIndex is the position in the bundle's rewards or, for a sub-reward, in the
            // kit's subRewards. KEY_GUI_MULTI_PARENT_INDEX adds the kit's own index in the bundle.
            displayStack = SpigotUtils.setStringPDC(displayStack, SpigotUtils.KEY_GUI_REWARD_INDEX, String.valueOf(rewardIndex));
            displayStack = SpigotUtils.setBooleanPDC(displayStack, SpigotUtils.KEY_GUI_IS_SUB_REWARD, isSubReward);
            if (isSubReward) {
                displayStack = SpigotUtils.setStringPDC(displayStack, SpigotUtils.KEY_GUI_MULTI_PARENT_INDEX, String.valueOf(multiRewardParentIndex));
            }
        }
        return displayStack;
    }
}
