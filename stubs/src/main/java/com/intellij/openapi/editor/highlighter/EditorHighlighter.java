// Stand-in for the IDE host: colours an editor's text.
package com.intellij.openapi.editor.highlighter;

public interface EditorHighlighter {
}
