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

  public static final com.intellij.util.messages.Topic<EditorColorsListener> TOPIC =
    new com.intellij.util.messages.Topic<>(EditorColorsListener.class);

  /** The scheme of the current UI theme: the global one (there is one theme here). */
  public EditorColorsScheme getSchemeForCurrentUITheme() {
    return myGlobalScheme;
  }
}
