// Stand-in for the IDE host: processes the places where a word occurs.
package com.intellij.psi.search;

import com.intellij.psi.PsiElement;

public interface TextOccurenceProcessor {
  boolean execute(PsiElement element, int offsetInElement);
}
