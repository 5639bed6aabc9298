// Stand-in for the IDE host: a colour scheme of the editor.
package com.intellij.openapi.editor.colors;

public interface EditorColorsScheme {
  default java.awt.Color getColor(ColorKey key) {
    return null;
  }

  default com.intellij.openapi.editor.markup.TextAttributes getAttributes(TextAttributesKey key) {
    return key == null ? null : key.getDefaultAttributes();
  }

  default String getEditorFontName() {
    return java.awt.Font.MONOSPACED;
  }

  default java.awt.Color getDefaultBackground() {
    return java.awt.Color.WHITE;
  }

  /**
   * Every font type gives a plain 12-point font here, unlike the platform's bold types.
   */
  default java.awt.Font getFont(EditorFontType key) {
    return new java.awt.Font(getEditorFontName(), java.awt.Font.PLAIN, 12);
  }

  default float getEditorFontSize2D() {
    return getFont(EditorFontType.PLAIN).getSize2D();
  }
}
