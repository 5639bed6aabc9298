// Stand-in for the IDE host: collects the inlay hints of a file's elements.
package com.intellij.codeInsight.hints;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;

public interface InlayHintsCollector {
  /** False stops the walk over the file's elements. */
  boolean collect(PsiElement element, Editor editor, InlayHintsSink sink);
}
