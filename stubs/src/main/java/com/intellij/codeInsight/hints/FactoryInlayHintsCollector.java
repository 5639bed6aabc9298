// Stand-in for the IDE host: an inlay hints collector with a factory of presentations for its editor.
package com.intellij.codeInsight.hints;

import com.intellij.codeInsight.hints.presentation.PresentationFactory;
import com.intellij.openapi.editor.Editor;

public abstract class FactoryInlayHintsCollector implements InlayHintsCollector {
  private final PresentationFactory myFactory;

  protected FactoryInlayHintsCollector(Editor editor) {
    myFactory = new PresentationFactory(editor);
  }

  public final PresentationFactory getFactory() {
    return myFactory;
  }
}
