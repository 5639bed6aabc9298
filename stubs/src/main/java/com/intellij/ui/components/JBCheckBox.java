// Stand-in for the IDE host: a check box.
package com.intellij.ui.components;

import javax.swing.*;
import javax.swing.JCheckBox;

public class JBCheckBox extends JCheckBox {

  public JBCheckBox() {
  }

  public JBCheckBox(String text) {
    super(text);
  }

  public JBCheckBox(String text, boolean selected) {
    super(text, selected);
  }
}
