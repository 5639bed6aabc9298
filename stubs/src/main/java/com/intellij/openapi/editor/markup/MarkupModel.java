// Stand-in for the IDE host: the highlighters painted over a document's text (nothing is painted here).
package com.intellij.openapi.editor.markup;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.colors.TextAttributesKey;

public class MarkupModel {
  private final Document myDocument;

  public MarkupModel(Document document) {
    myDocument = document;
  }

  public RangeHighlighter addRangeHighlighter(TextAttributesKey textAttributesKey, int startOffset, int endOffset, int layer,
                                              HighlighterTargetArea targetArea) {
    return addRangeHighlighter(startOffset, endOffset, layer, textAttributesKey == null ? null : textAttributesKey.getDefaultAttributes(), targetArea);
  }

  /**
   * Empty here, unlike the IDE's markup model, which removes every highlighter it holds; this
   * model keeps none.
   */
  public void removeAllHighlighters() {
  }

  public RangeHighlighter addRangeHighlighter(int startOffset, int endOffset, int layer, TextAttributes attributes,
                                              HighlighterTargetArea targetArea) {
    return new RangeHighlighter() {
      public Document getDocument() { return myDocument; }
      public int getStartOffset() { return startOffset; }
      public int getEndOffset() { return endOffset; }
      public boolean isValid() { return true; }
    };
  }
}
