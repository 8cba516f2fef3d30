/*
 * Tracks one player's step-by-step editing of a kit's properties: the bundle key, the Multi-Reward
 * index, the kit's RewardConfig and the KitProperty now awaiting input. Through its methods, only
 * the current property can change after construction. Moving on to the next property is left to
 * callers via setCurrentPropertyBeingEdited.
 */
package me.andy.crateBundlesSpigot.gui;

import java.util.UUID;

import me.andy.crateBundlesSpigot.config.RewardConfig;

public class KitPropertyEditSession {
  private final UUID playerId;
  private final String parentBundleKey;
  private final int multiRewardIndex;
  private RewardConfig kitConfig;
  private KitProperty currentPropertyBeingEdited;

  public KitPropertyEditSession(UUID playerId, String parentBundleKey, int multiRewardIndex, RewardConfig kitConfig) {
    this.playerId = playerId;
    this.parentBundleKey = parentBundleKey;
    this.multiRewardIndex = multiRewardIndex;
    this.kitConfig = kitConfig;
    // Every new session begins at DISPLAY_NAME, the first KitProperty constant.
    this.currentPropertyBeingEdited = KitProperty.DISPLAY_NAME; // Start with the first property
  }

  public UUID getPlayerId() {
    return playerId;
  }

  public String getParentBundleKey() {
    return parentBundleKey;
  }

  public int getMultiRewardIndex() {
    return multiRewardIndex;
  }

  public RewardConfig getKitConfig() {
    return kitConfig;
  }

  public KitProperty getCurrentPropertyBeingEdited() {
    return currentPropertyBeingEdited;
  }

  public void setCurrentPropertyBeingEdited(KitProperty currentPropertyBeingEdited) {
    // No order is enforced; any constant, including FINISHED, may be set at any time.
    this.currentPropertyBeingEdited = currentPropertyBeingEdited;
  }
}
