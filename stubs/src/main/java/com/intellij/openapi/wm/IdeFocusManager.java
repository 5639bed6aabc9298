// Stand-in for the IDE host: moves the keyboard focus.
package com.intellij.openapi.wm;

import java.awt.Component;

public class IdeFocusManager {
  private static final IdeFocusManager INSTANCE = new IdeFocusManager();

  public static IdeFocusManager findInstanceByComponent(Component component) {
    return INSTANCE;
  }

  public static IdeFocusManager getInstance(com.intellij.openapi.project.Project project) {
    return INSTANCE;
  }

  public void requestFocus(Component component, boolean forced) {
    component.requestFocusInWindow();
  }
}
