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

  /** Hands the processor the elements before the element and before each of its parents, nearest first, until it says stop. */
  public static void treeCrawlUp(com.intellij.psi.scope.PsiScopeProcessor processor, com.intellij.psi.PsiElement element) {
    for (com.intellij.psi.PsiElement parent = element; parent != null && !(parent instanceof com.intellij.psi.PsiDirectory); parent = parent.getParent()) {
      for (com.intellij.psi.PsiElement sibling = parent.getPrevSibling(); sibling != null; sibling = sibling.getPrevSibling()) {
        if (!processor.execute(sibling, com.intellij.psi.ResolveState.initial())) return;
      }
    }
  }

  /** The names of a qualified expression, outermost qualifier first (a.b.c gives a, b, c). */
  public static List<String> unwindQualifiersAsStrList(com.jetbrains.python.psi.PyQualifiedExpression expression) {
    java.util.LinkedList<String> names = new java.util.LinkedList<>();
    for (com.jetbrains.python.psi.PyExpression e = expression; e != null; ) {
      if (!(e instanceof com.jetbrains.python.psi.PyQualifiedExpression qualified)) {
        names.addFirst(e.getText());
        break;
      }
      names.addFirst(qualified.getReferencedName());
      e = qualified.getQualifier();
    }
    return names;
  }

  /** The qualified names that the reference's imports in its own file give it. */
  public static List<QualifiedName> resolveImportedElementQNameLocally(PyReferenceExpression expression) {
    return Collections.emptyList();
  }
}
