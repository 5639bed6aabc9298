// Stand-in for the IDE host: the caret of an editor
package com.intellij.openapi.editor;

public interface CaretModel {
  int getOffset();
  /**
   * Does nothing unless overridden, unlike the platform's caret model, which moves the caret.
   */
  default void moveToOffset(int offset) {
  }

  /** The one caret here, over this model's offset. */
  default Caret getPrimaryCaret() {
    CaretModel model = this;
    return new Caret() {
      @Override
      public int getOffset() {
        return model.getOffset();
      }

      @Override
      public void moveToOffset(int offset) {
        model.moveToOffset(offset);
      }

      @Override
      public Editor getEditor() {
        return null;
      }

      @Override
      public LogicalPosition getLogicalPosition() {
        return new LogicalPosition(0, getOffset());
      }
    };
  }

  default Caret getCurrentCaret() {
    return getPrimaryCaret();
  }

  default void addCaretListener(com.intellij.openapi.editor.event.CaretListener listener, com.intellij.openapi.Disposable parentDisposable) {
  }

  default VisualPosition getVisualPosition() {
    return new VisualPosition(0, 0);
  }

  default LogicalPosition getLogicalPosition() {
    return new LogicalPosition(0, 0);
  }
}
