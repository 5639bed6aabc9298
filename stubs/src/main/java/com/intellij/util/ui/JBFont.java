// Stand-in for the IDE host: a font of the UI.
package com.intellij.util.ui;

import java.awt.Font;

public class JBFont extends Font {
  public JBFont(Font font) {
    super(font);
  }

  public JBFont asBold() {
    return new JBFont(deriveFont(Font.BOLD));
  }
}
