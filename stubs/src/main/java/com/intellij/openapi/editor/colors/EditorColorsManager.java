// Stand-in for the IDE host: the editor's colour schemes.
package com.intellij.openapi.editor.colors;

public class EditorColorsManager {
  private static final EditorColorsManager INSTANCE = new EditorColorsManager();
  private final EditorColorsScheme myGlobalScheme = new EditorColorsScheme() { };

  public static EditorColorsManager getInstance() {
    return INSTANCE;
  }

  public EditorColorsScheme getGlobalScheme() {
    return myGlobalScheme;
  }
}
