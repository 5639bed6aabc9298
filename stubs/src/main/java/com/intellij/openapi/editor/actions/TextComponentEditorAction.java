// Stand-in for the IDE host: the base of editor actions that also work in text fields; finds the editor of a data context.
package com.intellij.openapi.editor.actions;

import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;

public abstract class TextComponentEditorAction {
  public static Editor getEditorFromContext(DataContext dataContext) {
    return CommonDataKeys.EDITOR.getData(dataContext);
  }
}
