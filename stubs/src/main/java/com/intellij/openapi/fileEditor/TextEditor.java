// Stand-in for the IDE host: a file editor that shows the file's text in an editor.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.editor.Editor;
import com.intellij.pom.Navigatable;

public interface TextEditor extends FileEditor {
  Editor getEditor();

  default boolean canNavigateTo(Navigatable navigatable) {
    return false;
  }

  default void navigateTo(Navigatable navigatable) {
  }
}
