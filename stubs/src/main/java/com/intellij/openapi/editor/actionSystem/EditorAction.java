// Stand-in for the IDE host: an action of the editor, done by its handler.
package com.intellij.openapi.editor.actionSystem;

import com.intellij.openapi.actionSystem.AnAction;

public abstract class EditorAction extends AnAction {
  private final EditorActionHandler myHandler;

  protected EditorAction(EditorActionHandler handler) {
    myHandler = handler;
  }

  public final EditorActionHandler getHandler() {
    return myHandler;
  }
}
