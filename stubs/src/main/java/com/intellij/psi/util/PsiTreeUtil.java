// Stand-in for the IDE host: walks the PSI tree
package com.intellij.psi.util;

import com.intellij.psi.PsiElement;

public class PsiTreeUtil {
  public static <T extends com.intellij.psi.PsiElement> T getChildOfType(com.intellij.psi.PsiElement element, Class<T> aClass) { if (element == null) return null; for (com.intellij.psi.PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) if (aClass.isInstance(child)) return aClass.cast(child); return null; }

  public static <T extends PsiElement> T getParentOfType(PsiElement element, Class<T> aClass) {
    for (PsiElement parent = element == null ? null : element.getParent(); parent != null; parent = parent.getParent()) {
      if (aClass.isInstance(parent)) return aClass.cast(parent);
    }
    return null;
  }

  public static <T extends PsiElement> T findChildOfType(PsiElement element, Class<T> aClass) {
    if (element == null) return null;
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (aClass.isInstance(child)) return aClass.cast(child);
      T found = findChildOfType(child, aClass);
      if (found != null) return found;
    }
    return null;
  }
}
