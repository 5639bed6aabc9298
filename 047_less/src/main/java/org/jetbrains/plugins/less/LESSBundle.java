/*
 * Resolves LESS messages through one private AbstractBundle instance, created with the class;
 * message returns the key's text with params filled in.
 */
package org.jetbrains.plugins.less;

import com.intellij.AbstractBundle;

/**
 * The messages of the LESS support (messages.LESSBundle).
 */
public class LESSBundle extends AbstractBundle {
  private static final String BUNDLE = "messages.LESSBundle";
  private static final LESSBundle INSTANCE = new LESSBundle();

  private LESSBundle() {
    super(BUNDLE);
  }

  public static String message(String key, Object... params) {
    return INSTANCE.getMessage(key, params);
  }
}
