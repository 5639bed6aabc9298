// Stand-in for the IDE host: an editor colour scheme that takes what it does not set from a parent scheme.
package com.intellij.openapi.editor.colors.impl;

import com.intellij.openapi.editor.colors.ColorKey;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.colors.EditorFontType;

public class EditorColorsSchemeImpl implements EditorColorsScheme {
  private final EditorColorsScheme myParentScheme;

  public EditorColorsSchemeImpl(EditorColorsScheme parentScheme) {
    myParentScheme = parentScheme;
  }

  @Override
  public java.awt.Color getColor(ColorKey key) {
    return myParentScheme.getColor(key);
  }

  @Override
  public String getEditorFontName() {
    return myParentScheme.getEditorFontName();
  }

  @Override
  public java.awt.Color getDefaultBackground() {
    return myParentScheme.getDefaultBackground();
  }

  @Override
  public java.awt.Font getFont(EditorFontType key) {
    return myParentScheme.getFont(key);
  }
}
