// Stand-in for the IDE host: an editor, with its highlighter.
package com.intellij.openapi.editor.ex;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.highlighter.EditorHighlighter;

public interface EditorEx extends Editor {
  void setHighlighter(EditorHighlighter highlighter);

  default void setEmbeddedIntoDialogWrapper(boolean embedded) {
  }

  default void setCaretVisible(boolean visible) {
  }

  default javax.swing.JScrollPane getScrollPane() {
    return null;
  }

  /** Paints text after the lines' ends (nothing is painted here). */
  default void registerLineExtensionPainter(java.util.function.IntFunction<java.util.Collection<com.intellij.openapi.editor.LineExtensionInfo>> lineExtensionPainter) {
  }

  default com.intellij.openapi.vfs.VirtualFile getVirtualFile() {
    return com.intellij.openapi.fileEditor.FileDocumentManager.getInstance().getFile(getDocument());
  }

  default void setFile(com.intellij.openapi.vfs.VirtualFile file) {
  }

  default FoldingModelEx getFoldingModel() {
    return null;
  }
}
