// Stand-in for the IDE host: makes the ValidationInfo of a component's check.
package com.intellij.ui.layout;

import com.intellij.openapi.ui.ValidationInfo;

import javax.swing.JComponent;

public class ValidationInfoBuilder {
  private final JComponent myComponent;

  public ValidationInfoBuilder(JComponent component) {
    myComponent = component;
  }

  public ValidationInfo error(String message) {
    return new ValidationInfo(message, myComponent);
  }
}
