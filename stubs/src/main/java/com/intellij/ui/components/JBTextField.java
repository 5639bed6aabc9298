// Stand-in for the IDE host: the IDE's text field.
package com.intellij.ui.components;

import javax.swing.*;

public class JBTextField extends JTextField {
  public JBTextField() {
  }

  public JBTextField(String text) {
    super(text);
  }
}
