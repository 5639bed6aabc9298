// Stand-in for the IDE host: a markup model that keeps its highlighters and tells its listeners of each one added or removed.
package com.intellij.openapi.editor.ex;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.editor.impl.event.MarkupModelListener;
import com.intellij.openapi.editor.markup.HighlighterTargetArea;
import com.intellij.openapi.editor.markup.MarkupModel;
import com.intellij.openapi.editor.markup.RangeHighlighter;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.openapi.util.Disposer;
import com.intellij.util.Processor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MarkupModelEx extends MarkupModel {
  private final Document myDocument;
  private final List<RangeHighlighterEx> myHighlighters = new CopyOnWriteArrayList<>();
  private final List<MarkupModelListener> myListeners = new CopyOnWriteArrayList<>();

  public MarkupModelEx(Document document) {
    super(document);
    myDocument = document;
  }

  @Override
  public RangeHighlighter addRangeHighlighter(TextAttributesKey textAttributesKey, int startOffset, int endOffset, int layer,
                                              HighlighterTargetArea targetArea) {
    return add(new Highlighter(textAttributesKey, startOffset, endOffset, layer, targetArea));
  }

  @Override
  public RangeHighlighter addRangeHighlighter(int startOffset, int endOffset, int layer, TextAttributes attributes,
                                              HighlighterTargetArea targetArea) {
    // The given attributes are dropped in this stub, so the highlighter has neither key nor
    // attributes, unlike the platform, which paints with them.
    return add(new Highlighter(null, startOffset, endOffset, layer, targetArea));
  }

  private RangeHighlighterEx add(RangeHighlighterEx highlighter) {
    myHighlighters.add(highlighter);
    for (MarkupModelListener listener : myListeners) listener.afterAdded(highlighter);
    return highlighter;
  }

  public void removeHighlighter(RangeHighlighter highlighter) {
    if (!myHighlighters.contains(highlighter)) return;
    for (MarkupModelListener listener : myListeners) listener.beforeRemoved((RangeHighlighterEx)highlighter);
    myHighlighters.remove(highlighter);
  }

  @Override
  public void removeAllHighlighters() {
    for (RangeHighlighterEx highlighter : myHighlighters) removeHighlighter(highlighter);
  }

  public RangeHighlighterEx[] getAllHighlighters() {
    return myHighlighters.toArray(new RangeHighlighterEx[0]);
  }

  /** Hands each highlighter that overlaps start..end to the processor until it returns false; false if it did. */
  public boolean processRangeHighlightersOverlappingWith(int start, int end, Processor<? super RangeHighlighterEx> processor) {
    for (RangeHighlighterEx highlighter : myHighlighters) {
      if (highlighter.getStartOffset() <= end && start <= highlighter.getEndOffset() && !processor.process(highlighter)) return false;
    }
    return true;
  }

  public void addMarkupModelListener(Disposable parentDisposable, MarkupModelListener listener) {
    myListeners.add(listener);
    Disposer.register(parentDisposable, () -> myListeners.remove(listener));
  }

  private final class Highlighter implements RangeHighlighterEx {
    private final TextAttributesKey myKey;
    /**
     * Offsets stay fixed here, unlike the platform's highlighters, which move with document edits.
     */
    private final int myStart;
    private final int myEnd;
    private final int myLayer;
    private final HighlighterTargetArea myTargetArea;

    Highlighter(TextAttributesKey key, int start, int end, int layer, HighlighterTargetArea targetArea) {
      myKey = key;
      myStart = start;
      myEnd = end;
      myLayer = layer;
      myTargetArea = targetArea;
    }

    @Override public Document getDocument() { return myDocument; }
    @Override public int getStartOffset() { return myStart; }
    @Override public int getEndOffset() { return myEnd; }
    @Override public boolean isValid() { return myHighlighters.contains(this); }
    @Override public int getLayer() { return myLayer; }
    @Override public HighlighterTargetArea getTargetArea() { return myTargetArea; }
    @Override public TextAttributesKey getTextAttributesKey() { return myKey; }
    @Override public void dispose() { removeHighlighter(this); }
  }
}
