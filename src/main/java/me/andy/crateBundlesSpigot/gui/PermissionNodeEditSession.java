/*
 * Immutable record of which player is editing which BundleTypeConfig's permission node, and from
 * which session.
 */
package me.andy.crateBundlesSpigot.gui;

import java.util.UUID;

import me.andy.crateBundlesSpigot.config.BundleTypeConfig;

public class PermissionNodeEditSession {
  public final UUID playerId;
  public final BundleTypeConfig bundleConfigToEdit;
  /**
   * Typed Object, so any session kind fits; a reader must check its type before casting.
   */
  public final Object sourceGuiSession;

  public PermissionNodeEditSession(UUID playerId, BundleTypeConfig bundleConfigToEdit, Object sourceGuiSession) {
    this.playerId = playerId;
    this.bundleConfigToEdit = bundleConfigToEdit;
    this.sourceGuiSession = sourceGuiSession;
  }
}
