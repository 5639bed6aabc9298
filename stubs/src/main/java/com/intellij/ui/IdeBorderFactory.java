// Stand-in for the IDE host: makes borders.
package com.intellij.ui;

import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

public final class IdeBorderFactory {
  public static Border createEmptyBorder(int top, int left, int bottom, int right) {
    return new EmptyBorder(top, left, bottom, right);
  }

  public static final class PlainSmallWithIndent {
    public static javax.swing.border.TitledBorder createTitledBorder(Border border, String title, int justification, int position,
                                                                      java.awt.Font font, java.awt.Color color) {
      return javax.swing.BorderFactory.createTitledBorder(border, title, justification, position, font, color);
    }
  }
}
