// Stand-in for the IDE host: sizes, borders, panels and theme colours (unscaled).
package com.intellij.util.ui;

import com.intellij.util.ui.components.BorderLayoutPanel;

import javax.swing.BorderFactory;
import javax.swing.border.Border;
import java.awt.Color;
import java.awt.Dimension;

public final class JBUI {
  /**
   * Returns the value unchanged, while the platform's version multiplies it by the UI scale
   * factor.
   */
  public static int scale(int value) {
    return value;
  }

  /**
   * Unscaled, unlike the platform's dimensions and insets, which scale with the UI.
   */
  public static Dimension size(int width, int height) {
    return new Dimension(width, height);
  }

  public static Dimension emptySize() {
    return new Dimension(0, 0);
  }

  public static java.awt.Insets insets(int top, int left, int bottom, int right) {
    return new java.awt.Insets(top, left, bottom, right);
  }

  public static java.awt.Insets insets(int all) {
    return insets(all, all, all, all);
  }

  public static java.awt.Insets emptyInsets() {
    return insets(0);
  }

  public static Dimension size(int size) {
    return new Dimension(size, size);
  }

  public static final class Borders {
    /**
     * Unscaled, unlike the platform's empty borders.
     */
    public static Border empty(int top, int left, int bottom, int right) {
      return BorderFactory.createEmptyBorder(top, left, bottom, right);
    }

    public static Border emptyLeft(int offset) {
      return empty(0, offset, 0, 0);
    }

    public static Border empty() {
      return empty(0);
    }

    public static Border empty(int offsets) {
      return empty(offsets, offsets, offsets, offsets);
    }

    public static Border empty(int topAndBottom, int leftAndRight) {
      return empty(topAndBottom, leftAndRight, topAndBottom, leftAndRight);
    }

    public static Border customLine(Color color, int thickness) {
      return BorderFactory.createLineBorder(color, thickness);
    }
  }

  public static final class Fonts {
    public static java.awt.Font smallFont() {
      java.awt.Font font = javax.swing.UIManager.getFont("Label.font");
      if (font == null) font = new java.awt.Font(java.awt.Font.DIALOG, java.awt.Font.PLAIN, 12);
      return font.deriveFont(font.getSize2D() - 2);
    }

    /**
     * A fixed Dialog font of size 13, while the platform derives this font from the look and
     * feel's label font.
     */
    public static JBFont label() {
      return new JBFont(new java.awt.Font(java.awt.Font.DIALOG, java.awt.Font.PLAIN, 13));
    }

    public static JBFont label(float size) {
      return new JBFont(label().deriveFont(size));
    }
  }

  public static final class Panels {
    public static BorderLayoutPanel simplePanel(java.awt.Component content) {
      BorderLayoutPanel panel = new BorderLayoutPanel();
      panel.add(content, java.awt.BorderLayout.CENTER);
      return panel;
    }

    public static BorderLayoutPanel simplePanel() {
      return new BorderLayoutPanel();
    }
  }

  public static final class CurrentTheme {
    public static final class Label {
      public static java.awt.Color foreground() {
        return javax.swing.UIManager.getColor("Label.foreground");
      }
    }


    /**
     * Fixed colours here, while the platform's validator colours come from the theme.
     */
    public static final class Validator {
      public static Color errorBorderColor() {
        return Color.RED;
      }

      public static Color errorBackgroundColor() {
        return Color.PINK;
      }

      public static Color warningBorderColor() {
        return Color.ORANGE;
      }

      public static Color warningBackgroundColor() {
        return Color.YELLOW;
      }
    }

    public static final class Table {
      public static final class Hover {
        public static Color background(boolean focused) {
          return javax.swing.UIManager.getColor("Table.selectionInactiveBackground");
        }
      }
    }

    public static final class Editor {
      public static final Color BORDER_COLOR = Color.GRAY;
    }
    public static final class Banner {
      public static final Color FOREGROUND = Color.BLACK;
    }

    public static final class Link {
      public static final class Foreground {
        public static final Color ENABLED = Color.BLUE;
      }
    }
  }
}
