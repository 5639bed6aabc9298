// Stand-in for the IDE host: colour helpers.
package com.intellij.ui;

import java.awt.Color;

public final class ColorUtil {
  public static Color withAlpha(Color c, double alpha) {
    return new Color(c.getRed(), c.getGreen(), c.getBlue(), (int)Math.round(255 * alpha));
  }

  public static String toHex(Color c) {
    return String.format("%02x%02x%02x", c.getRed(), c.getGreen(), c.getBlue());
  }

  public static String toHtmlColor(Color c) {
    return "#" + toHex(c);
  }
}
