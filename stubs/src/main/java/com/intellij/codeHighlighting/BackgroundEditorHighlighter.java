// Stand-in for the IDE host: an editor's background highlighting.
package com.intellij.codeHighlighting;

public interface BackgroundEditorHighlighter {
}
