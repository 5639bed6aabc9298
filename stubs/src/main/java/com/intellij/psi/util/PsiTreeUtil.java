// Stand-in for the IDE host: walks the tree of parsed elements.
package com.intellij.psi.util;

import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PsiTreeUtil {
  public static <T extends PsiElement> T getParentOfType(PsiElement element, Class<T> aClass) {
    return getParentOfType(element, aClass, true);
  }

  @SafeVarargs
  public static <T extends PsiElement> T getParentOfType(PsiElement element, Class<T> aClass, boolean strict, Class<? extends PsiElement>... stopAt) {
    if (element == null) return null;
    PsiElement current = strict ? element.getParent() : element;
    while (current != null) {
      if (aClass.isInstance(current)) return aClass.cast(current);
      for (Class<? extends PsiElement> stop : stopAt) if (stop.isInstance(current)) return null;
      current = current.getParent();
    }
    return null;
  }

  public static <T extends PsiElement> Collection<T> collectElementsOfType(PsiElement element, Class<T> aClass) {
    List<T> result = new ArrayList<>();
    collect(element, aClass, result);
    return result;
  }

  private static <T extends PsiElement> void collect(PsiElement element, Class<T> aClass, List<T> result) {
    if (element == null) return;
    if (aClass.isInstance(element)) result.add(aClass.cast(element));
    for (PsiElement child : element.getChildren()) collect(child, aClass, result);
  }
}
