// Stand-in for the IDE host: an open editor.
package com.intellij.openapi.editor;

public interface Editor {
  Document getDocument();

  CaretModel getCaretModel();

  default SelectionModel getSelectionModel() {
    return null;
  }
}
