// Stand-in for the JavaScript plug-in: resolve helpers.
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public class JSResolveUtil {
  public static boolean isSelfReference(PsiElement parent, PsiElement element) {
    return false;
  }

  public static boolean isSelfReference(PsiElement element) {
    return false;
  }

  public static String getShortTypeName(String typeText, boolean ignoreGenerics) {
    // Kept whole here; the plug-in drops a qualifier, so a.b.C gives C.
    return typeText;
  }

  public static String getQualifiedExpressionType(JSExpression expression, PsiFile file) {
    return null;
  }

  public static boolean isAssignableType(String expectedType, String type, PsiElement context) {
    return false;
  }
}
