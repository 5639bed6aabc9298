/*
 * Looks up the deployment plug-in's texts by key in the messages.WDBundle resource bundle through
 * one shared bundle instance.
 */
package com.jetbrains.plugins.webDeployment;

import com.intellij.AbstractBundle;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.PropertyKey;

/**
 * The deployment plug-in's texts, from messages/WDBundle.properties.
 */
public class WDBundle extends AbstractBundle {
  @NonNls private static final String BUNDLE = "messages.WDBundle";
  private static final WDBundle INSTANCE = new WDBundle();

  private WDBundle() {
    super(BUNDLE);
  }

  /**
   * Finds the text for the key and fills its placeholders from params in order.
   */
  public static String message(@PropertyKey(resourceBundle = BUNDLE) String key, Object... params) {
    return INSTANCE.getMessage(key, params);
  }
}
