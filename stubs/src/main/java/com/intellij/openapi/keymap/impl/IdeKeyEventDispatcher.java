// Stand-in for the IDE host: tells whether a component is inside a modal dialog.
package com.intellij.openapi.keymap.impl;

import java.awt.Component;
import java.awt.Dialog;
import javax.swing.SwingUtilities;

public class IdeKeyEventDispatcher {
  public static boolean isModalContext(Component component) {
    java.awt.Window window = SwingUtilities.getWindowAncestor(component);
    return window instanceof Dialog && ((Dialog)window).isModal();
  }
}
