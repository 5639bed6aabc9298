// Stand-in for the IDE host: how a piece of text is shown (colours and font style).
package com.intellij.openapi.editor.markup;

import java.awt.Color;

public class TextAttributes implements Cloneable {
  private Color myForegroundColor;
  private Color myBackgroundColor;
  private int myFontType;

  public TextAttributes() {
  }

  /**
   * The effect colour and effect type are dropped here, unlike the IDE's TextAttributes, which
   * keeps both.
   */
  public TextAttributes(Color foregroundColor, Color backgroundColor, Color effectColor, EffectType effectType, int fontType) {
    this(foregroundColor, backgroundColor, fontType);
  }

  public TextAttributes(Color foregroundColor, Color backgroundColor, int fontType) {
    myForegroundColor = foregroundColor;
    myBackgroundColor = backgroundColor;
    myFontType = fontType;
  }

  public Color getForegroundColor() { return myForegroundColor; }
  public void setForegroundColor(Color color) { myForegroundColor = color; }
  public Color getBackgroundColor() { return myBackgroundColor; }
  public void setBackgroundColor(Color color) { myBackgroundColor = color; }
  public int getFontType() { return myFontType; }
  public void setFontType(int fontType) { myFontType = fontType; }

  @Override
  public TextAttributes clone() {
    return new TextAttributes(myForegroundColor, myBackgroundColor, myFontType);
  }
}
