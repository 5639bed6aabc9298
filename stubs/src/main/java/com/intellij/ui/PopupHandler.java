// Stand-in for the IDE host: shows a registered action group as a component's context menu.
package com.intellij.ui;

import javax.swing.*;

public abstract class PopupHandler {
  public static void installPopupMenu(JComponent component, String groupId, String place) {
    installPopupHandler(component, groupId, place);
  }

  public static void installPopupHandler(JComponent component, String groupId, String place) {
  }
}
