package com.jetbrains.django.ui;

import com.intellij.AbstractBundle;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.PropertyKey;

public class DjangoBundle extends AbstractBundle {
  @NonNls private static final String BUNDLE = "messages.DjangoBundle";
  private static final DjangoBundle INSTANCE = new DjangoBundle();

  private DjangoBundle() {
    super(BUNDLE);
  }

  public static String message(@PropertyKey(resourceBundle = BUNDLE) String key, Object... params) {
    return INSTANCE.getMessage(key, params);
  }

  /** The text of the key, or the given default when the bundle has no such key. */
  public static String messageOrDefault(@PropertyKey(resourceBundle = BUNDLE) String key, String defaultValue, Object... params) {
    return INSTANCE.containsKey(key) ? INSTANCE.getMessage(key, params) : defaultValue;
  }
}
