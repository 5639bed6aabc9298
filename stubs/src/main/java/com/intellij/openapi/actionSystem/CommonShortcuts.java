// Stand-in for the IDE host: the shortcuts of the common editing actions (no keymap here).
package com.intellij.openapi.actionSystem;

public final class CommonShortcuts {
  private static final ShortcutSet COPY = new ShortcutSet() { };

  public static ShortcutSet getCopy() {
    return COPY;
  }
}
