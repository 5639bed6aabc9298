// Stand-in for the IDE host: the editor's font family and size.
package com.intellij.openapi.editor.colors;

public class FontPreferences {
  public static final int DEFAULT_FONT_SIZE = 13;

  public String getFontFamily() {
    return java.awt.Font.MONOSPACED;
  }

  public int getSize(String fontFamily) {
    return DEFAULT_FONT_SIZE;
  }
}
