// Stand-in for the IDE host: named colours of the look and feel.
package com.intellij.util.ui;

import java.awt.Color;

public final class NamedColorUtil {
  private NamedColorUtil() {
  }

  public static Color getErrorForeground() {
    return Color.RED;
  }
}
