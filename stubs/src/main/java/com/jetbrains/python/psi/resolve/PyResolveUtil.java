// Stand-in for the IDE host (the Python plug-in): resolve helpers (no import resolution here).
package com.jetbrains.python.psi.resolve;

import com.intellij.psi.util.QualifiedName;
import com.jetbrains.python.psi.PyReferenceExpression;

import java.util.Collections;
import java.util.List;

public final class PyResolveUtil {
  private PyResolveUtil() {
  }

  /** Hands the processor the top-level declarations of a file named name (all of them for a null name). */
  public static void scopeCrawlUp(com.intellij.psi.scope.PsiScopeProcessor processor, com.intellij.psi.PsiElement scopeOwner, String name,
                                  com.intellij.psi.PsiElement roof) {
    if (!(scopeOwner instanceof com.jetbrains.python.psi.PyFile file)) return;
    if (name != null) {
      com.intellij.psi.PsiElement element = file.getElementNamed(name);
      if (element != null) processor.execute(element, com.intellij.psi.ResolveState.initial());
      return;
    }
    java.util.List<com.intellij.psi.PsiElement> elements = new java.util.ArrayList<>();
    elements.addAll(file.getTopLevelClasses());
    elements.addAll(file.getTopLevelFunctions());
    elements.addAll(file.getTopLevelAttributes());
    for (com.intellij.psi.PsiElement element : elements) processor.execute(element, com.intellij.psi.ResolveState.initial());
  }

  /** The qualified names that the reference's imports in its own file give it. */
  public static List<QualifiedName> resolveImportedElementQNameLocally(PyReferenceExpression expression) {
    return Collections.emptyList();
  }
}
