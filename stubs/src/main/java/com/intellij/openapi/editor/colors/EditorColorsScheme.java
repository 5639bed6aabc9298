// Stand-in for the IDE host: a colour scheme of the editor.
package com.intellij.openapi.editor.colors;

public interface EditorColorsScheme {
  default java.awt.Color getColor(ColorKey key) {
    return null;
  }

  default String getEditorFontName() {
    return java.awt.Font.MONOSPACED;
  }
}
