package org.jetbrains.plugins.sass;

import com.intellij.AbstractBundle;

/**
 * The messages of the SASS and SCSS support (messages.SASSBundle).
 */
public class SASSBundle extends AbstractBundle {
  private static final String BUNDLE = "messages.SASSBundle";
  private static final SASSBundle INSTANCE = new SASSBundle();

  private SASSBundle() {
    super(BUNDLE);
  }

  public static String message(String key, Object... params) {
    return INSTANCE.getMessage(key, params);
  }
}
