// Stand-in for the IDE host: what an editor action does.
package com.intellij.openapi.editor.actionSystem;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;

public abstract class EditorActionHandler {
  public void execute(Editor editor, DataContext dataContext) {
  }
}
