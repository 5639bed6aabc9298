// Stand-in for the IDE host: typing a character into an editor.
package com.intellij.openapi.editor.actionSystem;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;

public class TypedAction {
  private static final TypedAction INSTANCE = new TypedAction();

  public static TypedAction getInstance() {
    return INSTANCE;
  }

  public void actionPerformed(Editor editor, char charTyped, DataContext dataContext) {
  }
}
