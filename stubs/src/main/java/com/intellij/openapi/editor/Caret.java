// Stand-in for the IDE host: one caret of an editor.
package com.intellij.openapi.editor;

public interface Caret {
  int getOffset();

  void moveToOffset(int offset);

  Editor getEditor();

  default LogicalPosition getLogicalPosition() {
    return getEditor().offsetToLogicalPosition(getOffset());
  }

  default void removeSelection() {
  }
}
