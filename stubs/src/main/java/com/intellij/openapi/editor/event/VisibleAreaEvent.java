// Stand-in for the IDE host: an editor's visible area changed.
package com.intellij.openapi.editor.event;

import com.intellij.openapi.editor.Editor;

public class VisibleAreaEvent {
  private final Editor myEditor;

  public VisibleAreaEvent(Editor editor) {
    myEditor = editor;
  }

  public Editor getEditor() {
    return myEditor;
  }
}
