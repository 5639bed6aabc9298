// Stand-in for the IDE host: a colour with a light and a dark variant; the light one is shown.
package com.intellij.ui;

import java.awt.Color;

public class JBColor extends Color {
  public static final JBColor PanelBackground = new JBColor(Color.LIGHT_GRAY, Color.DARK_GRAY);
  public static final JBColor MAGENTA = new JBColor(Color.MAGENTA, Color.MAGENTA);

  public JBColor(Color regular, Color dark) {
    super(regular.getRGB(), true);
  }

  /** The supplied colour, as it is when made. */
  public JBColor(java.util.function.Supplier<? extends Color> color) {
    super(color.get().getRGB(), true);
  }

  public JBColor(int rgb, int darkRgb) {
    super(rgb);
  }

  public static JBColor namedColor(String propertyName, int defaultValueRgb) {
    return new JBColor(defaultValueRgb, defaultValueRgb);
  }

  public static JBColor namedColor(String propertyName, Color defaultColor) {
    return new JBColor(defaultColor, defaultColor);
  }

  public static Color border() {
    return Color.GRAY;
  }

  public static Color foreground() {
    return Color.BLACK;
  }
}
