// Stand-in for the IDE host: a balloon hint.
package com.intellij.openapi.ui.popup;

import com.intellij.ui.awt.RelativePoint;

public interface Balloon {
  enum Position { below, above, atLeft, atRight }

  void show(RelativePoint target, Position preferredPosition);

  /** Shows the balloon where the tracker places it. */
  default void show(com.intellij.util.ui.PositionTracker<Balloon> tracker, Position preferredPosition) {
    show(tracker.recalculateLocation(this), preferredPosition);
  }

  default void hide() {
  }

  default boolean isDisposed() {
    return false;
  }

  default void showInCenterOf(javax.swing.JComponent component) {
  }
}
