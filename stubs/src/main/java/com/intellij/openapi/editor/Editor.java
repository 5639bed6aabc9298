// Stand-in for the IDE host: an open editor.
package com.intellij.openapi.editor;

public interface Editor {
  Document getDocument();

  CaretModel getCaretModel();

  default SelectionModel getSelectionModel() {
    return null;
  }

  default LogicalPosition offsetToLogicalPosition(int offset) {
    int line = getDocument().getLineNumber(offset);
    return new LogicalPosition(line, offset - getDocument().getLineStartOffset(line));
  }

  default com.intellij.openapi.editor.colors.EditorColorsScheme getColorsScheme() {
    return com.intellij.openapi.editor.colors.EditorColorsManager.getInstance().getGlobalScheme();
  }

  default EditorSettings getSettings() {
    return new EditorSettings();
  }

  default javax.swing.JComponent getComponent() {
    return null;
  }

  default com.intellij.openapi.project.Project getProject() {
    return null;
  }
}
