// Stand-in for the IDE host: the selection of an editor.
package com.intellij.openapi.editor;

public interface SelectionModel {
  boolean hasSelection();

  int getSelectionStart();

  int getSelectionEnd();

  /** Selects the range (an editor that cannot select ignores it). */
  default void setSelection(int startOffset, int endOffset) {
  }
}
