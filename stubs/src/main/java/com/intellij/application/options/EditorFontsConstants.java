// Stand-in for the IDE host: the bounds and default of the editor's font size.
package com.intellij.application.options;

import javax.swing.UIManager;
import java.awt.Font;

public class EditorFontsConstants {
  /** Any positive size. */
  public static int getMinEditorFontSize() {
    return 1;
  }

  public static int getMaxEditorFontSize() {
    return Integer.MAX_VALUE;
  }

  /** The size of the look and feel's editor font. */
  public static int getDefaultEditorFontSize() {
    Font font = UIManager.getFont("EditorPane.font");
    return font == null ? 0 : font.getSize();
  }
}
