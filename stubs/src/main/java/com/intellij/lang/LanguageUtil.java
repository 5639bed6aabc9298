// Stand-in for the IDE host: language questions about files (no template languages are served here).
package com.intellij.lang;

import com.intellij.psi.PsiElement;

public final class LanguageUtil {
  private LanguageUtil() {
  }

  public static boolean isInTemplateLanguageFile(PsiElement element) {
    return false;
  }
}
