// Stand-in for the IDE host: the appearance settings (presentation mode is off here).
package com.intellij.ide.ui;

public class UISettings {
  private static final UISettings INSTANCE = new UISettings();

  public static UISettings getInstance() {
    return INSTANCE;
  }

  public boolean getPresentationMode() {
    return false;
  }

  public float getPresentationModeFontSize() {
    return 24;
  }
}
