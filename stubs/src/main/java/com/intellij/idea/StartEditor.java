// Stand-in for the IDE host: the editor of a file that the start's action command opens, with its caret; nothing is selected.
package com.intellij.idea;

import com.intellij.openapi.editor.CaretModel;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.SelectionModel;

final class StartEditor implements Editor {
  private final Document myDocument;
  private int myOffset;

  StartEditor(Document document, int offset) {
    myDocument = document;
    myOffset = offset;
  }

  @Override
  public Document getDocument() {
    return myDocument;
  }

  @Override
  public CaretModel getCaretModel() {
    return new CaretModel() {
      @Override
      public int getOffset() {
        return myOffset;
      }

      @Override
      public void moveToOffset(int offset) {
        myOffset = offset;
      }
    };
  }

  @Override
  public SelectionModel getSelectionModel() {
    return new SelectionModel() {
      @Override
      public int getSelectionStart() {
        return myOffset;
      }

      @Override
      public int getSelectionEnd() {
        return myOffset;
      }

      @Override
      public boolean hasSelection() {
        return false;
      }
    };
  }
}
