// Stand-in for the IDE host's UAST: a class.
package org.jetbrains.uast;

import com.intellij.psi.PsiClass;

public interface UClass extends UAnnotated {
  @Override
  PsiClass getJavaPsi();

  UMethod[] getMethods();
}
