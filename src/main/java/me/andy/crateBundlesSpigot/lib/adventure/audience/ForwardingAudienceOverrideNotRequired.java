package me.andy.crateBundlesSpigot.lib.adventure.audience;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.jetbrains.annotations.ApiStatus;

/**
 * Used to mark methods in {@link ForwardingAudience} that would not need to be overridden if the
 * interface had default implementations.
 * <p>
 * Implementors should override these methods anyways to reduce the number of indirections.
 */
@Retention(RetentionPolicy.RUNTIME)
@ApiStatus.Internal
@interface ForwardingAudienceOverrideNotRequired {
}
