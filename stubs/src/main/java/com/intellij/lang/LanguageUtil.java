// Stand-in for the IDE host: language questions about files (no template languages are served here).
package com.intellij.lang;

import com.intellij.psi.PsiElement;

public final class LanguageUtil {
  private LanguageUtil() {
  }

  /** Orders languages by their display names. */
  public static final java.util.Comparator<Language> LANGUAGE_COMPARATOR =
    java.util.Comparator.comparing(Language::getDisplayName, String.CASE_INSENSITIVE_ORDER);

  public static boolean isInTemplateLanguageFile(PsiElement element) {
    return false;
  }
}
