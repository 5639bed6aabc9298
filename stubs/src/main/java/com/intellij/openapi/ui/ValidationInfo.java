// Stand-in for the IDE host: why a dialog's input is not valid, and where.
package com.intellij.openapi.ui;

import javax.swing.*;

public class ValidationInfo {
  public final String message;
  public final JComponent component;
  public boolean okEnabled;
  public boolean warning;

  public ValidationInfo(String message, JComponent component) {
    this.message = message;
    this.component = component;
  }

  public ValidationInfo(String message) {
    this(message, null);
  }

  /** The same problem, shown with OK left enabled. */
  public ValidationInfo withOKEnabled() {
    okEnabled = true;
    return this;
  }
}
