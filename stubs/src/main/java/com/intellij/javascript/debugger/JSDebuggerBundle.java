// Stand-in for the JavaScript debugger plug-in: its message bundle (a missing text comes back as its key).
package com.intellij.javascript.debugger;

import com.intellij.AbstractBundle;

public final class JSDebuggerBundle extends AbstractBundle {
  private static final JSDebuggerBundle INSTANCE = new JSDebuggerBundle();

  private JSDebuggerBundle() {
    super("messages.JSDebuggerBundle");
  }

  public static String message(String key, Object... params) {
    return INSTANCE.getMessage(key, params);
  }
}
