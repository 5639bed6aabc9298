/*
 * Looks up localized messages by key in the messages.RemoteSdkBundle resource bundle and fills in
 * the given parameters.
 */
package com.jetbrains.plugins.remotesdk;

import com.intellij.DynamicBundle;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.PropertyKey;

/**
 * The localized strings of the remote SDK and SSH target code.
 */
public final class RemoteSdkBundle {
  @NonNls
  private static final String BUNDLE_FQN = "messages.RemoteSdkBundle";

  private static final DynamicBundle BUNDLE = new DynamicBundle(RemoteSdkBundle.class, BUNDLE_FQN);

  private RemoteSdkBundle() {
  }

  public static @NotNull @Nls String message(@NotNull @PropertyKey(resourceBundle = BUNDLE_FQN) String key, @Nullable Object @NotNull ... params) {
    return BUNDLE.getMessage(key, params);
  }
}
