/*
 * Resolves localized messages from the messages.PythonProBundle resource bundle through one shared
 * instance, Z, which message() delegates to.
 */
package com.jetbrains.python;

import com.intellij.DynamicBundle;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.PropertyKey;

public final class PythonProBundle extends DynamicBundle {
  private static final String BUNDLE = "messages.PythonProBundle";
  static final PythonProBundle Z = new PythonProBundle();

  private PythonProBundle() {
    super(BUNDLE);
  }

  public static @Nls String message(@PropertyKey(resourceBundle = BUNDLE) String key, Object... params) {
    return Z.getMessage(key, params);
  }
}
