// Stand-in for the IDE host: the editor of a file that the start's action command opens, with its caret and the range selected up to it (none when empty).
package com.intellij.idea;

import com.intellij.openapi.editor.CaretModel;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.LogicalPosition;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.editor.highlighter.EditorHighlighter;

// an EditorEx, as the host's editors are (the notebook actions look their file up through it)
final class StartEditor extends com.intellij.openapi.editor.impl.EditorImpl implements EditorEx {
  private final Document myDocument;
  private com.intellij.openapi.project.Project myProject;
  private int mySelectionStart;
  private int myOffset;

  StartEditor(Document document, int offset) {
    this(document, offset, offset);
  }

  /** The editor of a file of the project, as the host's editors know their project. */
  StartEditor(com.intellij.openapi.project.Project project, Document document, int offset) {
    this(document, offset, offset);
    myProject = project;
  }

  @Override
  public com.intellij.openapi.project.Project getProject() {
    return myProject;
  }

  StartEditor(Document document, int selectionStart, int offset) {
    myDocument = document;
    mySelectionStart = selectionStart;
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
        // as in an editor, moving the caret drops the selection
        mySelectionStart = offset;
        myOffset = offset;
      }

      @Override
      public LogicalPosition getLogicalPosition() {
        int line = myDocument.getLineNumber(myOffset);
        return new LogicalPosition(line, myOffset - myDocument.getLineStartOffset(line));
      }
    };
  }

  @Override
  public SelectionModel getSelectionModel() {
    return new SelectionModel() {
      @Override
      public int getSelectionStart() {
        return mySelectionStart;
      }

      @Override
      public int getSelectionEnd() {
        return myOffset;
      }

      @Override
      public boolean hasSelection() {
        return mySelectionStart < myOffset;
      }

      // the caret goes to the range's end, as this editor's selection runs up to its caret
      @Override
      public void setSelection(int startOffset, int endOffset) {
        mySelectionStart = startOffset;
        myOffset = endOffset;
      }
    };
  }

  @Override
  public void setHighlighter(EditorHighlighter highlighter) {
  }
}
