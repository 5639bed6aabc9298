// Stand-in for the IDE host: the platform's label.
package com.intellij.ui.components;

import javax.swing.*;

public class JBLabel extends JLabel {
  public JBLabel() {
  }

  public JBLabel(String text) {
    super(text);
  }

  public JBLabel(String text, int horizontalAlignment) {
    super(text, horizontalAlignment);
  }

  public JBLabel(Icon icon) {
    super(icon);
  }

  public JBLabel(String text, Icon icon, int horizontalAlignment) {
    super(text, icon, horizontalAlignment);
  }

  public void setAllowAutoWrapping(boolean allow) {
  }

  /**
   * Ignored here; the platform's makes the text selectable.
   */
  public JBLabel setCopyable(boolean copyable) {
    return this;
  }
}
