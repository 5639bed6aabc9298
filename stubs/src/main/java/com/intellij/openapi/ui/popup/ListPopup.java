// Stand-in for the IDE host: a popup list.
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.actionSystem.DataContext;

public interface ListPopup extends JBPopup {
  void showInFocusCenter();

  /**
   * Positions are ignored here, unlike the IDE's popup.
   */
  default void show(com.intellij.ui.awt.RelativePoint point) {
    showInFocusCenter();
  }

  void showInBestPositionFor(DataContext dataContext);

  default void showUnderneathOf(java.awt.Component owner) {
    showInFocusCenter();
  }

  default void showInScreenCoordinates(java.awt.Component owner, java.awt.Point point) {
    showInFocusCenter();
  }
}
