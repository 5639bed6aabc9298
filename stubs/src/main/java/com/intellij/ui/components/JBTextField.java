// Stand-in for the IDE host: the IDE's text field.
package com.intellij.ui.components;

import javax.swing.*;

public class JBTextField extends JTextField {
  public JBTextField() {
  }

  public JBTextField(String text) {
    super(text);
  }

  public JBTextField(String text, int columns) {
    super(text, columns);
  }

  private final com.intellij.util.ui.StatusText myEmptyText = new com.intellij.util.ui.StatusText();

  /** The text shown while the field is empty. */
  public com.intellij.util.ui.StatusText getEmptyText() {
    return myEmptyText;
  }
}
