// Stand-in for the JavaScript plug-in: makes elements from text.
package com.intellij.lang.javascript.psi;

import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

public class JSElementFactory {
  public enum TopLevelCompletion { NO, YES }

  public static JSFile createExpressionCodeFragment(Project project, String text, PsiElement context, boolean physical, Language language,
                                                    Object scope, TopLevelCompletion topLevelCompletion, Object contextFile) {
    // Null here; the plug-in parses the text into a fragment.
    return null;
  }
}
