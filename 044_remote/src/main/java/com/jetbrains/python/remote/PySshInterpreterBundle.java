/*
 * Resolves SSH interpreter messages through one static DynamicBundle bound to this class and the
 * bundle name.
 */
package com.jetbrains.python.remote;

import com.intellij.DynamicBundle;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.PropertyKey;

/**
 * The localized strings of the SSH interpreters.
 */
public final class PySshInterpreterBundle {
  @NonNls
  private static final String BUNDLE_FQN = "messages.PySshInterpreterBundle";

  private static final DynamicBundle BUNDLE = new DynamicBundle(PySshInterpreterBundle.class, BUNDLE_FQN);

  private PySshInterpreterBundle() {
  }

  public static @NotNull @Nls String message(@NotNull @PropertyKey(resourceBundle = BUNDLE_FQN) String key, @Nullable Object @NotNull ... params) {
    return BUNDLE.getMessage(key, params);
  }
}
