// Stand-in for the IDE host: the UI scale (1 here).
package com.intellij.ui.scale;

public final class JBUIScale {
  public static int scale(int i) {
    return i;
  }

  public static float getFontScale(float fontSize) {
    return fontSize / 13f;
  }

  /** The system's scale of the screen (1 here). */
  public static float sysScale() {
    return 1f;
  }
}
