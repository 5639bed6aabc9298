// Stand-in for the IDE host: template language helpers.
package com.intellij.psi.templateLanguages;

import com.intellij.psi.PsiFile;

public class TemplateLanguageUtil {
  /** The file in the template language that the file is a view of; null for a file of no template language. */
  public static PsiFile getTemplateFile(PsiFile file) {
    return null;
  }
}
