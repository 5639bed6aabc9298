// Stand-in for the IDE host: hears an editor's caret moves.
package com.intellij.openapi.editor.event;

public interface CaretListener {
  default void caretPositionChanged(CaretEvent event) {
  }
}
