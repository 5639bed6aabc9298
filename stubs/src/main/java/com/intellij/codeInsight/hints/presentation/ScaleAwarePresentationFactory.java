// Stand-in for the IDE host: makes inlay presentations that follow the editor's font size.
package com.intellij.codeInsight.hints.presentation;

import com.intellij.openapi.editor.Editor;

import javax.swing.Icon;

public class ScaleAwarePresentationFactory {
  private final PresentationFactory myFactory;

  public ScaleAwarePresentationFactory(Editor editor, PresentationFactory factory) {
    myFactory = factory;
  }

  public InlayPresentation text(String text) {
    return myFactory.text(text);
  }

  public InlayPresentation icon(Icon icon) {
    return myFactory.icon(icon);
  }

  public InlayPresentation inset(InlayPresentation base, int left, int right, int top, int down) {
    return myFactory.inset(base, left, right, top, down);
  }
}
