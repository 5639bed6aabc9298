// Stand-in for the IDE host's UAST (the language-neutral tree over Java/Kotlin PSI): an element.
package org.jetbrains.uast;

import com.intellij.psi.PsiElement;

public interface UElement {
  PsiElement getSourcePsi();

  PsiElement getJavaPsi();
}
