// Stand-in for the IDE host: an editor's inlays.
package com.intellij.openapi.editor;

import com.intellij.openapi.Disposable;

import java.util.List;

public interface InlayModel {
  <T extends EditorCustomElementRenderer> Inlay<T> addInlineElement(int offset, InlayProperties properties, T renderer);

  <T extends EditorCustomElementRenderer> Inlay<T> addBlockElement(int offset, InlayProperties properties, T renderer);

  <T extends EditorCustomElementRenderer> Inlay<T> addAfterLineEndElement(int offset, InlayProperties properties, T renderer);

  List<Inlay<?>> getBlockElementsInRange(int startOffset, int endOffset);

  void addListener(Listener listener, Disposable parentDisposable);

  interface Listener {
    default void onAdded(Inlay<?> inlay) {
    }

    default void onUpdated(Inlay<?> inlay) {
    }

    /**
     * Empty in this stub, whereas the IDE's default passes the call on to the one-argument
     * onUpdated.
     */
    default void onUpdated(Inlay<?> inlay, int changeFlags) {
    }

    default void onRemoved(Inlay<?> inlay) {
    }
  }
}
