// Stand-in for the IDE host: hears an editor's scrolling.
package com.intellij.openapi.editor.event;

public interface VisibleAreaListener {
  void visibleAreaChanged(VisibleAreaEvent event);
}
