// Stand-in for the IDE host: makes highlighters (plain text here).
package com.intellij.openapi.editor.highlighter;

import com.intellij.openapi.project.Project;

public class EditorHighlighterFactory {
  private static final EditorHighlighterFactory INSTANCE = new EditorHighlighterFactory();

  public static EditorHighlighterFactory getInstance() {
    return INSTANCE;
  }

  public EditorHighlighter createEditorHighlighter(Project project, String fileName) {
    return new EditorHighlighter() { };
  }
}
