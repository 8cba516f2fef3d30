/*
 * Holds one player's bundle configuration screen: the player, the bundle key, that bundle's
 * BundleTypeConfig and the inventory shown. The inventory may be null when the object is built and
 * filled in later. So setInventory must run before getInventory, which throws
 * IllegalStateException while no inventory is set.
 */
package me.andy.crateBundlesSpigot.gui;

import java.util.UUID;

import me.andy.crateBundlesSpigot.config.BundleTypeConfig;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BundleConfigGuiSession implements InventoryHolder {
  private final Player player;
  private final String bundleKey;
  private final BundleTypeConfig config;
  private @Nullable Inventory inventory;

  public BundleConfigGuiSession(Player player, String bundleKey, BundleTypeConfig config, @Nullable Inventory inventory) {
    this.player = player;
    this.bundleKey = bundleKey;
    this.config = config;
    this.inventory = inventory;
  }

  public UUID getPlayerId() {
    // The UUID is read from the stored Player on every call rather than cached.
    return this.player.getUniqueId();
  }

  public String getBundleKey() {
    return this.bundleKey;
  }

  @Override
  @NotNull
  public Inventory getInventory() {
    // Failing fast here keeps the @NotNull promise instead of returning null.
    if (this.inventory == null) {
      throw new IllegalStateException("Inventory not set on BundleConfigGuiSession.");
    }
    return this.inventory;
  }

  public void setInventory(Inventory inventory) {
    this.inventory = inventory;
  }

  public BundleTypeConfig getConfig() {
    return config;
  }
}
