// Stand-in for the IDE host: an action that draws its own component on a toolbar.
package com.intellij.openapi.actionSystem.ex;

public interface CustomComponentAction {
  default javax.swing.JComponent createCustomComponent(com.intellij.openapi.actionSystem.Presentation presentation, String place) {
    return null;
  }

  default void updateCustomComponent(javax.swing.JComponent component, com.intellij.openapi.actionSystem.Presentation presentation) {
  }
}
