// Stand-in for the IDE host: an editor's scrolling (nothing scrolls here: the whole text counts as visible).
package com.intellij.openapi.editor;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.editor.event.VisibleAreaListener;

import java.awt.*;

public interface ScrollingModel {
  default Rectangle getVisibleArea() {
    return new Rectangle();
  }

  default void scrollToCaret(ScrollType scrollType) {
  }

  default void scrollVertically(int scrollOffset) {
  }

  default void scrollTo(LogicalPosition position, ScrollType scrollType) {
  }

  default void addVisibleAreaListener(VisibleAreaListener listener, Disposable parentDisposable) {
  }
}
