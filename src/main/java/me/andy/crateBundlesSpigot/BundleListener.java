/*
 * Handles a right click with a held item in three ways. A stack with a kit parent tag is redeemed
 * as a kit chest. A bundle is previewed when the player sneaks, and otherwise starts a crate roll
 * once the open permission passes. A click in an inventory goes by the inventory's holder: each of
 * the three editor sessions has a handler whose result decides whether the click is cancelled, and
 * a preview or an active roll blocks every click. A close drops the GUI session before its close
 * handler runs. Chat typed during an edit session is hidden from chat and replayed on the main
 * thread.
 */
package me.andy.crateBundlesSpigot;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import me.andy.crateBundlesSpigot.config.BundleTypeConfig;
import me.andy.crateBundlesSpigot.config.ConfigManager;
import me.andy.crateBundlesSpigot.gui.BundleConfigGuiSession;
import me.andy.crateBundlesSpigot.gui.ItemPropertyEditorGuiSession;
import me.andy.crateBundlesSpigot.gui.KitEditorGuiSession;
import me.andy.crateBundlesSpigot.gui.PreviewGuiSession;
import me.andy.crateBundlesSpigot.gui.SessionManager;
import me.andy.crateBundlesSpigot.util.BundleUtils;
import me.andy.crateBundlesSpigot.util.ModPermissions;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/**
 * Hands the server's events to SessionManager: using crate bundles and kit redeem chests, clicks
 * and closes in the plugin's GUIs, and chat typed into an editor prompt.
 */
public class BundleListener implements Listener {
    /**
     * Each handler fetches the SessionManager through this reference when the event fires; the
     * listener keeps no state of its own.
     */
    private final CrateBundlesSpigot plugin;

    public BundleListener(CrateBundlesSpigot plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onInteract(PlayerInteractEvent event) {
        // Bukkit fires one interact event per hand, so handling only the main hand makes one right
        // click act once and use at most one bundle.
        if (event.getHand() != EquipmentSlot.HAND) return;
        // Left clicks and physical triggers are returned without cancelling, so the item behaves
        // normally for them.
        if (event.getAction() != Action.RIGHT_CLICK_AIR && event.getAction() != Action.RIGHT_CLICK_BLOCK) return;
        ItemStack item = event.getItem();
        if (item == null) return;
        Player player = event.getPlayer();
        SessionManager sessionManager = plugin.getSessionManager();

        // The kit chest tag is checked before the bundle tag, so a stack carrying both is always
        // treated as a kit chest.
        String kitParentBundle = SpigotUtils.getStringPDC(item, SpigotUtils.KEY_KIT_PARENT_BUNDLE);
        if (kitParentBundle != null) {
            event.setCancelled(true);
            int kitIndex;
            try {
                // Integer.parseInt throws NumberFormatException for null as well as for
                // non-numeric text, so a missing index tag also ends up as -1. A tag of "2" gives
                // index 2.
                kitIndex = Integer.parseInt(SpigotUtils.getStringPDC(item, SpigotUtils.KEY_KIT_REWARD_INDEX));
            } catch (NumberFormatException e) {
                // -1 is passed to redeemKitChest as it is; that method decides what an invalid
                // index means.
                kitIndex = -1;
            }
            sessionManager.redeemKitChest(player, item, kitParentBundle, kitIndex);
            return;
        }

        Optional<String> bundleType = BundleUtils.getBundleType(item);
        if (bundleType.isEmpty()) return;
        // Cancelled before the config lookup, so the held item's normal use is suppressed even
        // when its bundle type no longer exists.
        event.setCancelled(true);
        String bundleKey = bundleType.get();
        BundleTypeConfig bundleConfig = ConfigManager.getConfig().bundleTypes.get(bundleKey);
        if (bundleConfig == null) {
            // Reuses the give command's not-found message, with %bundle_type% filled by the stored
            // key.
            sessionManager.sendLegacyMessage(player, SpigotUtils.formatConfigurableMessage(ConfigManager.getMessagesConfig().commandGiveErrorBundleNotFound, Map.of("%bundle_type%", bundleKey)));
            return;
        }

        // Sneaking only previews and never consumes the bundle; this check comes before the open
        // permission, so previewing needs only PREVIEW_BUNDLE.
        if (player.isSneaking()) {
            if (player.hasPermission(ModPermissions.PREVIEW_BUNDLE)) {
                sessionManager.openPreviewGui(player, bundleConfig, bundleKey);
            } else {
                sessionManager.sendLegacyMessage(player, SpigotUtils.toComponent("&cYou don't have permission to preview this bundle."));
            }
            return;
        }

        if (bundleConfig.requiresPermissionToOpen) {
            // A null or blank node falls back to the per-bundle default; for the key rare_bundle
            // that is cratebundles.open.rare_bundle.
            String node = bundleConfig.permissionNodeToOpen != null && !bundleConfig.permissionNodeToOpen.isBlank()
                    ? bundleConfig.permissionNodeToOpen : "cratebundles.open." + bundleKey;
            if (!player.hasPermission(node)) {
                sessionManager.sendLegacyMessage(player, SpigotUtils.toComponent("&cYou don't have permission to open this bundle."));
                return;
            }
        }

        // One bundle is used up only when a roll really started: not while another one is
        // rolling, and not when the bundle has no reward to draw.
        UUID playerId = player.getUniqueId();
        // Read before the start call, so a session that was already running is not mistaken for
        // one this click created.
        boolean alreadyOpening = sessionManager.isCrateSessionActive(playerId);
        sessionManager.startCrateSession(player, bundleConfig, bundleKey);
        if (!alreadyOpening && sessionManager.isCrateSessionActive(playerId)) {
            item.setAmount(item.getAmount() - 1);
        }
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;
        SessionManager sessionManager = plugin.getSessionManager();
        InventoryHolder holder = event.getInventory().getHolder();
        // In raw slot numbers the top inventory comes first. With a 54-slot GUI, slots 0 to 53 are
        // the GUI and 54 is the first slot of the player's inventory. Bukkit gives -999 for a
        // click outside the window, which is below the size and so counts as inside the GUI.
        int rawSlot = event.getRawSlot();
        // Only clicks in the GUI itself go to its handler; the player's own inventory below stays
        // free, so items can be picked up there and placed in the GUI.
        boolean inGui = rawSlot < event.getView().getTopInventory().getSize();

        if (holder instanceof BundleConfigGuiSession session) {
            // The handler's boolean is used as the cancel flag, so returning false lets that click
            // move items in the GUI.
            if (inGui) event.setCancelled(sessionManager.handleBundleConfigGuiClick(player, session, rawSlot, event.isRightClick()));
        } else if (holder instanceof ItemPropertyEditorGuiSession session) {
            if (inGui) event.setCancelled(sessionManager.handleItemPropertyEditorGuiClick(player, session, rawSlot, event.isRightClick()));
        } else if (holder instanceof KitEditorGuiSession session) {
            if (inGui) event.setCancelled(sessionManager.handleKitEditorGuiClick(player, session, rawSlot, event.isRightClick()));
        } else if (holder instanceof PreviewGuiSession || sessionManager.isCrateSessionActive(player.getUniqueId())) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        if (!(event.getPlayer() instanceof Player player)) return;
        SessionManager sessionManager = plugin.getSessionManager();
        InventoryHolder holder = event.getInventory().getHolder();
        UUID playerId = player.getUniqueId();

        // The session is removed from the manager first; the close handler still gets the session
        // object to read from.
        if (holder instanceof BundleConfigGuiSession session) {
            sessionManager.closeGuiSession(playerId);
            sessionManager.saveBundleConfigGuiOnClose(player, session);
        } else if (holder instanceof ItemPropertyEditorGuiSession session) {
            sessionManager.closeGuiSession(playerId);
            sessionManager.handleItemPropertyEditorGuiClose(player, session);
        } else if (holder instanceof KitEditorGuiSession session) {
            sessionManager.closeGuiSession(playerId);
            sessionManager.handleKitEditorGuiClose(player, session);
        } else if (holder instanceof PreviewGuiSession) {
            sessionManager.closeGuiSession(playerId);
        } else if (sessionManager.isCrateSessionActive(playerId)) {
            // Closing the roll early still gives the reward.
            sessionManager.removeCrateSession(playerId);
        }
    }

    @EventHandler
    public void onChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        SessionManager sessionManager = plugin.getSessionManager();
        // Without an active chat edit session the message is left alone and shows in chat as
        // usual.
        if (!sessionManager.isAnyChatEditSessionActive(player.getUniqueId())) return;
        // Cancelled so the typed value is not broadcast to other players.
        event.setCancelled(true);
        // Read here, on the chat thread, so the scheduled task uses this copy rather than reading
        // the event later.
        String message = event.getMessage();
        // Chat arrives off the main thread; the editors change configs and open GUIs, so they run
        // on the next tick.
        plugin.getServer().getScheduler().runTask(plugin, () -> sessionManager.handleChatInput(player, message));
    }
}
