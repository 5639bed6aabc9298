// Stand-in for the IDE host: colours an editor's text.
package com.intellij.openapi.editor.highlighter;

public interface EditorHighlighter {
  /** The tokens from the offset on; a highlighter that keeps no tokens gives none. */
  default HighlighterIterator createIterator(int startOffset) {
    return new HighlighterIterator() {
      @Override
      public com.intellij.psi.tree.IElementType getTokenType() {
        return null;
      }

      @Override
      public int getStart() {
        return startOffset;
      }

      @Override
      public int getEnd() {
        return startOffset;
      }

      @Override
      public com.intellij.openapi.editor.colors.TextAttributesKey[] getTextAttributesKeys() {
        return com.intellij.openapi.editor.colors.TextAttributesKey.EMPTY_ARRAY;
      }

      @Override
      public void advance() {
      }

      @Override
      public void retreat() {
      }

      @Override
      public boolean atEnd() {
        return true;
      }
    };
  }
}
