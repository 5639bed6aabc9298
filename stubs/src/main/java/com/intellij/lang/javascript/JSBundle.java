// Stand-in for the JavaScript plug-in: its message bundle (its texts are not here: a key comes back as itself).
package com.intellij.lang.javascript;

import com.intellij.AbstractBundle;

public final class JSBundle extends AbstractBundle {
  private static final JSBundle INSTANCE = new JSBundle();

  private JSBundle() {
    super("messages.JavaScriptBundle");
  }

  public static String message(String key, Object... params) {
    return INSTANCE.getMessage(key, params);
  }
}
