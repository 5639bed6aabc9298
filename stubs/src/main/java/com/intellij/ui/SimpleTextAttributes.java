// Stand-in for the IDE host: how a piece of text is drawn.
package com.intellij.ui;

import java.awt.*;

public class SimpleTextAttributes {
  public static final SimpleTextAttributes REGULAR_ATTRIBUTES = new SimpleTextAttributes(Font.PLAIN, null);
  public static final SimpleTextAttributes GRAY_ATTRIBUTES = new SimpleTextAttributes(Font.PLAIN, Color.GRAY);
  private final int myStyle;
  private final Color myColor;

  public SimpleTextAttributes(int style, Color color) {
    myStyle = style;
    myColor = color;
  }

  public int getStyle() { return myStyle; }
  public Color getFgColor() { return myColor; }
}
