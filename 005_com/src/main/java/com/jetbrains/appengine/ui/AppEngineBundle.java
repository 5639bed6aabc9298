/*
 * Looks up localized App Engine messages in the messages.AppEngineBundle resource bundle through
 * one shared instance.
 */
package com.jetbrains.appengine.ui;

import com.intellij.AbstractBundle;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.PropertyKey;

public class AppEngineBundle extends AbstractBundle {
  @NonNls private static final String BUNDLE = "messages.AppEngineBundle";
  private static final AppEngineBundle INSTANCE = new AppEngineBundle();

  private AppEngineBundle() {
    super(BUNDLE);
  }

  /**
   * Params fill the message's placeholders.
   */
  public static String message(@PropertyKey(resourceBundle = BUNDLE) String key, Object... params) {
    return INSTANCE.getMessage(key, params);
  }
}
