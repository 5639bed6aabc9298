/*
 * Resolves the plugin's localized user-facing strings from the messages.ReactNativeDebuggerBundle
 * resource bundle, either straight away or on demand through a supplier.
 */
package com.jetbrains.plugins.reactnative;

import com.intellij.DynamicBundle;

import java.util.function.Supplier;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.PropertyKey;

final class ReactNativeDebuggerBundle {
  @NonNls
  private static final String BUNDLE_FQN = "messages.ReactNativeDebuggerBundle";

  /**
   * Created once per class load; all lookups from both helper methods go through this one bundle.
   */
  private static final DynamicBundle BUNDLE = new DynamicBundle(ReactNativeDebuggerBundle.class, BUNDLE_FQN);

  private ReactNativeDebuggerBundle() {
  }

  /**
   * Fills params into the message pattern stored under key and returns the text straight away.
   */
  public static @NotNull @Nls String message(@NotNull @PropertyKey(resourceBundle = BUNDLE_FQN) String key, @Nullable Object @NotNull ... params) {
    return BUNDLE.getMessage(key, params);
  }

  /**
   * Defers the lookup until the supplier is called, so the text follows the language active at
   * that time.
   */
  public static @NotNull Supplier<@Nls @NotNull String> messagePointer(@NotNull @PropertyKey(resourceBundle = BUNDLE_FQN) String key,
                                                                       @Nullable Object @NotNull ... params) {
    return BUNDLE.getLazyMessage(key, params);
  }
}
