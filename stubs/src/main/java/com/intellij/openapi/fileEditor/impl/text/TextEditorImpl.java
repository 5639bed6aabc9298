// Stand-in for the IDE host: the text file editor's implementation class.
package com.intellij.openapi.fileEditor.impl.text;

import com.intellij.openapi.fileEditor.TextEditor;

public abstract class TextEditorImpl implements TextEditor {
  /** Repaints the editor tab's modified mark (no tabs here: nothing to repaint). */
  public void updateModifiedProperty() {
  }
}
