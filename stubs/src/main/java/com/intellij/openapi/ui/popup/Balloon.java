// Stand-in for the IDE host: a balloon hint.
package com.intellij.openapi.ui.popup;

import com.intellij.ui.awt.RelativePoint;

public interface Balloon {
  enum Position { below, above, atLeft, atRight }

  void show(RelativePoint target, Position preferredPosition);

  default void showInCenterOf(javax.swing.JComponent component) {
  }
}
