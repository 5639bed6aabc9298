// Stand-in for the IDE host: an open editor.
package com.intellij.openapi.editor;

public interface Editor {
  Document getDocument();

  CaretModel getCaretModel();

  default SelectionModel getSelectionModel() {
    // Null here; the platform's editors always have a selection model.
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

  default int logicalPositionToOffset(LogicalPosition position) {
    Document document = getDocument();
    if (document.getLineCount() == 0) return 0;
    int line = Math.min(position.line, document.getLineCount() - 1);
    return Math.min(document.getLineStartOffset(line) + position.column, document.getTextLength());
  }

  /** The point of the offset in the editor's component: a line's height (16 here) per line. */
  default java.awt.Point offsetToXY(int offset) {
    // Each column is 8 pixels wide here, where the platform measures the editor's font.
    LogicalPosition position = offsetToLogicalPosition(offset);
    return new java.awt.Point(position.column * 8, position.line * 16);
  }

  default ScrollingModel getScrollingModel() {
    return new ScrollingModel() {
    };
  }

  /** The editors' own markup models, kept while their editors are. */
  java.util.Map<Editor, com.intellij.openapi.editor.markup.MarkupModel> ourMarkupModels =
    java.util.Collections.synchronizedMap(new java.util.WeakHashMap<>());

  default com.intellij.openapi.editor.markup.MarkupModel getMarkupModel() {
    return ourMarkupModels.computeIfAbsent(this, editor -> new com.intellij.openapi.editor.ex.MarkupModelEx(getDocument()));
  }

  default javax.swing.JComponent getContentComponent() {
    return getComponent();
  }

  default boolean isDisposed() {
    return false;
  }

  default com.intellij.openapi.project.Project getProject() {
    return null;
  }

  default InlayModel getInlayModel() {
    return null;
  }
}
