/*
 * Immutable record of which player is editing which RewardConfig's command description, and from
 * which session.
 */
package me.andy.crateBundlesSpigot.gui;

import java.util.UUID;

import me.andy.crateBundlesSpigot.config.RewardConfig;

public class CommandDescriptionEditSession {
  public final UUID playerId;
  public final RewardConfig rewardToEdit;
  /**
   * Typed Object, so any session kind fits; a reader must check its type before casting.
   */
  public final Object sourceGuiSession;

  public CommandDescriptionEditSession(UUID playerId, RewardConfig rewardToEdit, Object sourceGuiSession) {
    this.playerId = playerId;
    this.rewardToEdit = rewardToEdit;
    this.sourceGuiSession = sourceGuiSession;
  }
}
