// Stand-in for the IDE host: walks the PSI tree
package com.intellij.psi.util;

public class PsiTreeUtil {
  public static <T extends com.intellij.psi.PsiElement> T getChildOfType(com.intellij.psi.PsiElement element, Class<T> aClass) { if (element == null) return null; for (com.intellij.psi.PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) if (aClass.isInstance(child)) return aClass.cast(child); return null; }
  public static <T extends com.intellij.psi.PsiElement> T getParentOfType(com.intellij.psi.PsiElement element, Class<T> aClass) { for (com.intellij.psi.PsiElement e = element == null ? null : element.getParent(); e != null; e = e instanceof com.intellij.psi.PsiFile ? null : e.getParent()) if (aClass.isInstance(e)) return aClass.cast(e); return null; }
}
