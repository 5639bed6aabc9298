// Stand-in for the IDE host: an element painted inside an editor's text.
package com.intellij.openapi.editor;

import com.intellij.openapi.Disposable;

public interface Inlay<T extends EditorCustomElementRenderer> extends Disposable {
  enum Placement { INLINE, AFTER_LINE_END, BELOW_LINE, ABOVE_LINE }

  boolean isValid();

  int getOffset();

  Placement getPlacement();

  InlayProperties getProperties();

  T getRenderer();
}
