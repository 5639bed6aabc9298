// Stand-in for the IDE host: an action group shown as a popup menu.
package com.intellij.openapi.actionSystem;

public interface ActionPopupMenu {
  javax.swing.JPopupMenu getComponent();
}
