// Stand-in for the IDE host: shades of gray.
package com.intellij.ui;

import java.awt.*;

public final class Gray extends Color {
  public static final Gray _168 = new Gray(168);
  public static final Gray xD4 = new Gray(0xD4);

  private Gray(int level) {
    super(level, level, level);
  }
}
