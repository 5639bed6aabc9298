// Stand-in for the IDE host: the application's editor font settings.
package com.intellij.openapi.editor.colors.impl;

import com.intellij.openapi.editor.colors.FontPreferences;

public class AppEditorFontOptions {
  private static final AppEditorFontOptions INSTANCE = new AppEditorFontOptions();
  private final FontPreferences myFontPreferences = new FontPreferences();

  public static AppEditorFontOptions getInstance() {
    return INSTANCE;
  }

  public FontPreferences getFontPreferences() {
    return myFontPreferences;
  }
}
