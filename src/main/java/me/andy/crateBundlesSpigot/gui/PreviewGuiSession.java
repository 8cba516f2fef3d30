/*
 * Holds one player's bundle preview screen: the player, the bundle key and the inventory shown.
 * The inventory may be null at construction. setInventory must run before getInventory, which
 * throws IllegalStateException while it is unset.
 */
package me.andy.crateBundlesSpigot.gui;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PreviewGuiSession implements InventoryHolder {
  private final Player player;
  private final String bundleKey;
  private @Nullable Inventory inventory; // Nullable until set

  public PreviewGuiSession(Player player, String bundleKey, @Nullable Inventory inventory) {
    this.player = player;
    this.bundleKey = bundleKey;
    this.inventory = inventory;
  }

  public UUID getPlayerId() {
    // The UUID is read from the stored Player on every call rather than cached.
    return this.player.getUniqueId();
  }

  @Override
  @NotNull
  public Inventory getInventory() {
    // Failing fast here keeps the @NotNull promise instead of returning null.
    if (this.inventory == null) {
      throw new IllegalStateException("Inventory not set on PreviewGuiSession.");
    }
    return this.inventory;
  }

  public void setInventory(Inventory inventory) {
    this.inventory = inventory;
  }
}
