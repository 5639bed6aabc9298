// Stand-in for the IDE host: the highlighters painted over a document's text.
package com.intellij.openapi.editor.markup;

import com.intellij.openapi.editor.Document;

import java.util.ArrayList;
import java.util.List;

public class MarkupModel {
  private final Document myDocument;
  private final List<RangeHighlighter> myHighlighters = new ArrayList<>();

  public MarkupModel(Document document) {
    myDocument = document;
  }

  public RangeHighlighter addRangeHighlighter(int startOffset, int endOffset, int layer, TextAttributes attributes,
                                              HighlighterTargetArea targetArea) {
    RangeHighlighter highlighter = new RangeHighlighter() {
      public Document getDocument() { return myDocument; }
      public int getStartOffset() { return startOffset; }
      public int getEndOffset() { return endOffset; }
      public boolean isValid() { return true; }
      public TextAttributes getTextAttributes() { return attributes; }
    };
    myHighlighters.add(highlighter);
    return highlighter;
  }

  public RangeHighlighter[] getAllHighlighters() {
    return myHighlighters.toArray(new RangeHighlighter[0]);
  }
}
