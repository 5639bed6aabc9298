// Stand-in for the IDE host: makes borders.
package com.intellij.ui;

import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

public final class IdeBorderFactory {
  public static Border createEmptyBorder(int top, int left, int bottom, int right) {
    return new EmptyBorder(top, left, bottom, right);
  }

  public static Border createEmptyBorder(java.awt.Insets insets) {
    return new EmptyBorder(insets);
  }

  /** A one-pixel line on the given sides ({@link SideBorder}'s flags). */
  public static Border createBorder(java.awt.Color color, int borders) {
    return javax.swing.BorderFactory.createMatteBorder((borders & SideBorder.TOP) != 0 ? 1 : 0, (borders & SideBorder.LEFT) != 0 ? 1 : 0,
                                                       (borders & SideBorder.BOTTOM) != 0 ? 1 : 0, (borders & SideBorder.RIGHT) != 0 ? 1 : 0,
                                                       color);
  }

  public static Border createBorder(int borders) {
    return createBorder(JBColor.border(), borders);
  }

  public static final class PlainSmallWithIndent {
    public static javax.swing.border.TitledBorder createTitledBorder(Border border, String title, int justification, int position,
                                                                      java.awt.Font font, java.awt.Color color) {
      return javax.swing.BorderFactory.createTitledBorder(border, title, justification, position, font, color);
    }
  }
}
