// Stand-in for the IDE host: shows a registered action group as a component's context menu.
package com.intellij.ui;

import javax.swing.*;
import java.awt.*;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public abstract class PopupHandler extends MouseAdapter {
  public static void installPopupMenu(JComponent component, String groupId, String place) {
    installPopupHandler(component, groupId, place);
  }

  public static void installPopupHandler(JComponent component, String groupId, String place) {
  }

  /** Shows the menu at the point of the component where a popup trigger was clicked. */
  public abstract void invokePopup(Component comp, int x, int y);

  @Override
  public void mousePressed(MouseEvent e) {
    if (e.isPopupTrigger()) invokePopup(e.getComponent(), e.getX(), e.getY());
  }

  @Override
  public void mouseReleased(MouseEvent e) {
    if (e.isPopupTrigger()) invokePopup(e.getComponent(), e.getX(), e.getY());
  }
}
