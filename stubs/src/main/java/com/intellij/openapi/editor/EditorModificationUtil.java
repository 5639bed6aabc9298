// Stand-in for the IDE host: edits at the caret of an editor.
package com.intellij.openapi.editor;

public class EditorModificationUtil {
  /** Inserts the text at the caret and moves the caret the given shift past its old place (or past the text). */
  public static void insertStringAtCaret(Editor editor, String text, boolean toProcessOverwriteMode, int caretShift) {
    int offset = editor.getCaretModel().getOffset();
    editor.getDocument().insertString(offset, text);
    editor.getCaretModel().moveToOffset(offset + caretShift);
  }

  public static void insertStringAtCaret(Editor editor, String text) {
    insertStringAtCaret(editor, text, false, text.length());
  }
}
