// Stand-in for the IDE host: walks a PSI tree from its root, the root first, then each child's subtree in order.
package com.intellij.psi;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class SyntaxTraverser<T> implements Iterable<T> {
  private final List<T> myElements;

  private SyntaxTraverser(List<T> elements) {
    myElements = elements;
  }

  public static SyntaxTraverser<PsiElement> psiTraverser(PsiElement root) {
    List<PsiElement> elements = new ArrayList<>();
    if (root != null) collect(root, elements);
    return new SyntaxTraverser<>(elements);
  }

  private static void collect(PsiElement element, List<PsiElement> into) {
    into.add(element);
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) collect(child, into);
  }

  @Override
  public Iterator<T> iterator() {
    return myElements.iterator();
  }
}
