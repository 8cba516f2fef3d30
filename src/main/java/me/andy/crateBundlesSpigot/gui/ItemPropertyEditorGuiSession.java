/*
 * Holds one player's item property editor for a single RewardConfig, together with where that
 * reward sits. That location is the parent bundle key, the reward's index and, for a reward nested
 * in a Multi-Reward, the parent index. rewardToEdit is the same object the caller passed in, so
 * edits made through it change that object directly. The inventory may start null. setInventory
 * must come before getInventory, which throws while no inventory is set.
 */
package me.andy.crateBundlesSpigot.gui;

import java.util.UUID;

import me.andy.crateBundlesSpigot.config.RewardConfig;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ItemPropertyEditorGuiSession implements InventoryHolder {
  private final Player player;
  private final String parentBundleKey;
  private final int rewardIndexInParent;
  private final boolean isSubReward; // True if this is a reward inside a Multi-Reward
  /**
   * Stored as given whatever isSubReward holds; this class never checks the two values against
   * each other.
   */
  private final int multiRewardParentIndex;
  private final RewardConfig rewardToEdit; // Direct reference to the reward being edited
  private @Nullable Inventory inventory; // Nullable until created

  public ItemPropertyEditorGuiSession(Player player, String parentBundleKey, int rewardIndexInParent,
                                    boolean isSubReward, int multiRewardParentIndex, RewardConfig rewardToEdit, @Nullable Inventory inventory) {
    this.player = player;
    this.parentBundleKey = parentBundleKey;
    this.rewardIndexInParent = rewardIndexInParent;
    this.isSubReward = isSubReward;
    this.multiRewardParentIndex = multiRewardParentIndex;
    this.rewardToEdit = rewardToEdit;
    this.inventory = inventory;
  }

  public UUID getPlayerId() {
    // The UUID is read from the stored Player on every call rather than cached.
    return this.player.getUniqueId();
  }

  public String getParentBundleKey() {
    return this.parentBundleKey;
  }

  public int getRewardIndexInParent() {
    return this.rewardIndexInParent;
  }

  public boolean isSubReward() {
    return this.isSubReward;
  }

  public int getMultiRewardParentIndex() {
    return this.multiRewardParentIndex;
  }

  public RewardConfig getRewardToEdit() {
    return this.rewardToEdit;
  }

  @Override
  @NotNull
  public Inventory getInventory() {
    // Failing fast here keeps the @NotNull promise instead of returning null.
    if (this.inventory == null) {
      throw new IllegalStateException("Inventory not set on ItemPropertyEditorGuiSession.");
    }
    return this.inventory;
  }

  public void setInventory(Inventory inventory) {
    this.inventory = inventory;
  }
}
