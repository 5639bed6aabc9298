// Stand-in for the IDE host: a string whose text is known, with the element and range it was read from.
package com.intellij.psi.util;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

public class PartiallyKnownString {
  private final String myText;
  private final PsiElement mySourcePsi;
  private final TextRange myTextRange;

  public PartiallyKnownString(String text, PsiElement sourcePsi, TextRange textRange) {
    myText = text;
    mySourcePsi = sourcePsi;
    myTextRange = textRange;
  }

  @Override
  public String toString() {
    return myText;
  }
}
