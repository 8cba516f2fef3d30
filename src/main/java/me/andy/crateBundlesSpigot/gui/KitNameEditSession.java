/*
 * Immutable record of which player is renaming which kit RewardConfig, and from which session.
 */
package me.andy.crateBundlesSpigot.gui;

import java.util.UUID;

import me.andy.crateBundlesSpigot.config.RewardConfig;

public class KitNameEditSession {
  public final UUID playerId;
  public final RewardConfig kitConfig; // The kit whose name is being edited
  /**
   * Typed Object, so any session kind fits; a reader must check its type before casting.
   */
  public final Object sourceGuiSession;

  public KitNameEditSession(UUID playerId, RewardConfig kitConfig, Object sourceGuiSession) {
    this.playerId = playerId;
    this.kitConfig = kitConfig;
    this.sourceGuiSession = sourceGuiSession;
  }
}
