// Stand-in for the IDE host: one tab of a tool window.
package com.intellij.ui.content;

import javax.swing.JComponent;

public class Content {
  private final JComponent myComponent;
  private final String myDisplayName;

  public Content(JComponent component, String displayName) {
    myComponent = component;
    myDisplayName = displayName;
  }

  public JComponent getComponent() {
    return myComponent;
  }

  public String getDisplayName() {
    return myDisplayName;
  }

  private com.intellij.openapi.Disposable myDisposer;

  public void setDisposer(com.intellij.openapi.Disposable disposer) {
    myDisposer = disposer;
  }
}
