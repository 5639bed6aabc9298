// Stand-in for the IDE host: a caret move.
package com.intellij.openapi.editor.event;

import com.intellij.openapi.editor.Caret;
import com.intellij.openapi.editor.LogicalPosition;

public class CaretEvent {
  /**
   * This event holds no editor, unlike the platform's EventObject with getEditor.
   */
  private final Caret myCaret;
  private final LogicalPosition myOldPosition;
  private final LogicalPosition myNewPosition;

  public CaretEvent(Caret caret, LogicalPosition oldPosition, LogicalPosition newPosition) {
    myCaret = caret;
    myOldPosition = oldPosition;
    myNewPosition = newPosition;
  }

  public Caret getCaret() {
    return myCaret;
  }

  public LogicalPosition getOldPosition() {
    return myOldPosition;
  }

  public LogicalPosition getNewPosition() {
    return myNewPosition;
  }
}
