/*
 * Holds one player's editor for a Multi-Reward: the player, the parent bundle key, the
 * Multi-Reward's index in that bundle's reward list, and a direct reference to its RewardConfig.
 * The inventory shown may be null at construction. setInventory must run before getInventory,
 * which throws IllegalStateException until then. Both the index and the reference are kept, so a
 * caller can reach the reward either way.
 */
package me.andy.crateBundlesSpigot.gui;

import java.util.UUID;

import me.andy.crateBundlesSpigot.config.RewardConfig;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class KitEditorGuiSession implements InventoryHolder {
  private final Player player;
  private final String parentBundleKey;
  /**
   * Stored as given and never compared with multiRewardConfigBeingEdited, so this class does not
   * guarantee they point at the same entry.
   */
  private final int multiRewardIndexInParent; // Index of the Multi-Reward in the parent bundle's main rewards list
  private final RewardConfig multiRewardConfigBeingEdited; // Direct reference to the Multi-Reward being edited
  private @Nullable Inventory inventory; // Nullable until created, marked as non-final

  public KitEditorGuiSession(Player player, String parentBundleKey, int multiRewardIndexInParent, RewardConfig multiRewardConfigBeingEdited, @Nullable Inventory inventory) {
    this.player = player;
    this.parentBundleKey = parentBundleKey;
    this.multiRewardIndexInParent = multiRewardIndexInParent;
    this.multiRewardConfigBeingEdited = multiRewardConfigBeingEdited;
    this.inventory = inventory;
  }

  public UUID getPlayerId() {
    // The UUID is read from the stored Player on every call rather than cached.
    return this.player.getUniqueId();
  }

  public String getParentBundleKey() {
    return this.parentBundleKey;
  }

  public int getMultiRewardIndexInParent() {
    return this.multiRewardIndexInParent;
  }

  public RewardConfig getMultiRewardConfigBeingEdited() {
    return this.multiRewardConfigBeingEdited;
  }

  @Override
  @NotNull
  public Inventory getInventory() {
    // Failing fast here keeps the @NotNull promise instead of returning null.
    if (this.inventory == null) {
      throw new IllegalStateException("Inventory not set on KitEditorGuiSession.");
    }
    return this.inventory;
  }

  public void setInventory(Inventory inventory) {
    this.inventory = inventory;
  }
}
