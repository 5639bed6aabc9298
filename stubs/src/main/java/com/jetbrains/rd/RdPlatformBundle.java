// Stand-in for the IDE host's remote-development platform: its message bundle (a missing text comes back as its key).
package com.jetbrains.rd;

import com.intellij.DynamicBundle;

public final class RdPlatformBundle {
  private static final java.util.ResourceBundle BUNDLE = DynamicBundle.getBundle("messages.RdPlatformBundle", RdPlatformBundle.class);

  public static String message(String key, Object... params) {
    return com.intellij.AbstractBundle.message(BUNDLE, key, params);
  }
}
