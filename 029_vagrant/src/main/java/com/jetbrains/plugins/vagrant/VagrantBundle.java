/*
 * Serves localized strings from the i18n.VagrantBundle resource bundle through one shared
 * instance; message fills in a key's parameters, and @PropertyKey lets the IDE check that keys
 * exist.
 */
package com.jetbrains.plugins.vagrant;

import com.intellij.AbstractBundle;

import org.jetbrains.annotations.PropertyKey;

/**
 * Bundle to get messages from
 */
public class VagrantBundle extends AbstractBundle {
  public static final String PATH_TO_BUNDLE = "i18n.VagrantBundle";
  private static final VagrantBundle BUNDLE = new VagrantBundle();

  public VagrantBundle() {
    super(PATH_TO_BUNDLE);
  }

  public static String message(@PropertyKey(resourceBundle = PATH_TO_BUNDLE) String key, Object... params) {
    return BUNDLE.getMessage(key, params);
  }
}
