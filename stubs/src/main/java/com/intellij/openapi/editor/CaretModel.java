// Stand-in for the IDE host: the caret of an editor
package com.intellij.openapi.editor;

public interface CaretModel {
  int getOffset();
  default void moveToOffset(int offset) {
  }

  default VisualPosition getVisualPosition() {
    return new VisualPosition(0, 0);
  }

  default LogicalPosition getLogicalPosition() {
    return new LogicalPosition(0, 0);
  }
}
