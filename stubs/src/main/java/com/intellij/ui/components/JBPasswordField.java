// Stand-in for the IDE host: a password field.
package com.intellij.ui.components;

import javax.swing.JPasswordField;

public class JBPasswordField extends JPasswordField {
  /** Shows that a password is stored even while the field is empty. */
  public void setPasswordIsStored(boolean stored) {
  }
}
