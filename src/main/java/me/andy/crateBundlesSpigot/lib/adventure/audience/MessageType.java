package me.andy.crateBundlesSpigot.lib.adventure.audience;

import org.jetbrains.annotations.ApiStatus;

/**
 * A message may be either chat or system.
 * <p>
 * Different message types may be displayed differently by the Viewers of the Audiences that these
 * messages are sent to. For example, a chat message in Minecraft may be displayed in the chat list
 * as well as underneath the hotbar, whereas a system message will only be displayed in chat.
 * <p>
 * As a Collector, you should use the type that corresponds to how your message is meant to be
 * displayed.
 */
@Deprecated // for removal in 5.0.0
@ApiStatus.ScheduledForRemoval(inVersion = "5.0.0")
public enum MessageType {

    /**
     * Chat messages are only player to player messages.
     */
    @Deprecated
    @ApiStatus.ScheduledForRemoval(inVersion = "5.0.0")
    CHAT,
    /**
     * Non-player messages the server sends to player clients.
     * <p>
     * Example: Payloads from plugin channels, messages from the server.
     */
    @Deprecated
    @ApiStatus.ScheduledForRemoval(inVersion = "5.0.0")
    SYSTEM
}
