// Stand-in for the IDE host: walks the PSI tree
package com.intellij.psi.util;

public class PsiTreeUtil {
  public static <T extends com.intellij.psi.PsiElement> T getChildOfType(com.intellij.psi.PsiElement element, Class<T> aClass) { if (element == null) return null; for (com.intellij.psi.PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) if (aClass.isInstance(child)) return aClass.cast(child); return null; }
  public static <T extends com.intellij.psi.PsiElement> T getParentOfType(com.intellij.psi.PsiElement element, Class<T> aClass) { for (com.intellij.psi.PsiElement e = element == null ? null : element.getParent(); e != null; e = e instanceof com.intellij.psi.PsiFile ? null : e.getParent()) if (aClass.isInstance(e)) return aClass.cast(e); return null; }

  @SafeVarargs
  public static <T extends com.intellij.psi.PsiElement> T getParentOfType(com.intellij.psi.PsiElement element, Class<T> aClass, boolean strict, Class<? extends com.intellij.psi.PsiElement>... stopAt) {
    if (element == null) return null;
    for (com.intellij.psi.PsiElement e = strict ? element.getParent() : element; e != null; e = e instanceof com.intellij.psi.PsiFile ? null : e.getParent()) {
      if (aClass.isInstance(e)) return aClass.cast(e);
      for (Class<? extends com.intellij.psi.PsiElement> stop : stopAt) if (stop.isInstance(e)) return null;
    }
    return null;
  }

  public static <T extends com.intellij.psi.PsiElement> java.util.Collection<T> collectElementsOfType(com.intellij.psi.PsiElement element, Class<T> aClass) {
    java.util.List<T> result = new java.util.ArrayList<>();
    collect(element, aClass, result);
    return result;
  }

  private static <T extends com.intellij.psi.PsiElement> void collect(com.intellij.psi.PsiElement element, Class<T> aClass, java.util.List<T> result) {
    if (element == null) return;
    if (aClass.isInstance(element)) result.add(aClass.cast(element));
    for (com.intellij.psi.PsiElement child : element.getChildren()) collect(child, aClass, result);
  }
}
