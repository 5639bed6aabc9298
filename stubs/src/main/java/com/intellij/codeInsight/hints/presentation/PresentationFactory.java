// Stand-in for the IDE host: makes inlay presentations (text, icon, insets) for an editor.
package com.intellij.codeInsight.hints.presentation;

import com.intellij.openapi.editor.Editor;

import javax.swing.Icon;

public class PresentationFactory {
  private final Editor myEditor;

  public PresentationFactory(Editor editor) {
    myEditor = editor;
  }

  public InlayPresentation text(String text) {
    return new InlayPresentation() {
      @Override
      public String toString() {
        return text;
      }
    };
  }

  public InlayPresentation icon(Icon icon) {
    return new InlayPresentation() {
      @Override
      public String toString() {
        return "icon " + icon;
      }
    };
  }

  /**
   * Ignores the insets and returns base; the IDE adds padding around it.
   */
  public InlayPresentation inset(InlayPresentation base, int left, int right, int top, int down) {
    return base;
  }
}
