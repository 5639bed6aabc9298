// Stand-in for the IDE host: where the value of an element stands in its text (here: the whole text).
package com.intellij.psi;

import com.intellij.openapi.util.TextRange;

public final class ElementManipulators {
  public static TextRange getValueTextRange(PsiElement element) {
    return new TextRange(0, element.getTextLength());
  }

  /** The manipulator that rewrites the element's value: none is registered here. */
  public static <T extends PsiElement> ElementManipulator<T> getManipulator(T element) {
    return null;
  }
}
