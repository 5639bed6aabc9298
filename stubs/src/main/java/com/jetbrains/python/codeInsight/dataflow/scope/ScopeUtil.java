// Stand-in for the IDE host (the Python plug-in): the scopes of Python code.
package com.jetbrains.python.codeInsight.dataflow.scope;

import com.intellij.psi.PsiElement;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyFunction;

public class ScopeUtil {
  /** The nearest function, class or file around the element. */
  public static PsiElement getScopeOwner(PsiElement element) {
    for (PsiElement e = element == null ? null : element.getParent(); e != null; e = e.getParent()) {
      if (e instanceof PyFunction || e instanceof PyClass || e instanceof PyFile) return e;
    }
    return null;
  }
}
