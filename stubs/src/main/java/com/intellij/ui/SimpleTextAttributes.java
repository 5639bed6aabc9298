// Stand-in for the IDE host: how a piece of text is drawn.
package com.intellij.ui;

import java.awt.*;

public class SimpleTextAttributes {
  public static final int STYLE_PLAIN = Font.PLAIN;
  public static final SimpleTextAttributes REGULAR_ATTRIBUTES = new SimpleTextAttributes(Font.PLAIN, null);
  public static final SimpleTextAttributes REGULAR_BOLD_ATTRIBUTES = new SimpleTextAttributes(Font.BOLD, null);
  public static final SimpleTextAttributes GRAY_ATTRIBUTES = new SimpleTextAttributes(Font.PLAIN, Color.GRAY);
  public static final SimpleTextAttributes GRAYED_ATTRIBUTES = new SimpleTextAttributes(Font.PLAIN, Color.GRAY);
  /**
   * Uses plain style here; the platform's version uses its smaller-font style.
   */
  public static final SimpleTextAttributes GRAYED_SMALL_ATTRIBUTES = new SimpleTextAttributes(Font.PLAIN, Color.GRAY);
  /**
   * Has no underline style here, unlike the platform's link attributes.
   */
  public static final SimpleTextAttributes LINK_ATTRIBUTES = new SimpleTextAttributes(Font.PLAIN, Color.BLUE);
  private final int myStyle;
  private final Color myColor;
  private final Color myBgColor;

  public SimpleTextAttributes(int style, Color color) {
    this(null, color, null, style);
  }

  public SimpleTextAttributes(Color bgColor, Color fgColor, Color waveColor, int style) {
    myStyle = style;
    myColor = fgColor;
    myBgColor = bgColor;
    myWaveColor = waveColor;
  }

  private final Color myWaveColor;

  public Color getWaveColor() { return myWaveColor; }

  public int getStyle() { return myStyle; }
  public Color getFgColor() { return myColor; }
  public Color getBgColor() { return myBgColor; }
}
