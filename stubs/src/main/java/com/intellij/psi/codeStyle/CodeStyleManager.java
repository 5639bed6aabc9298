// Stand-in for the IDE host: reformats PSI by the code style (no formatter runs on PSI here: elements stay as they are).
package com.intellij.psi.codeStyle;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

public class CodeStyleManager {
  private static final CodeStyleManager INSTANCE = new CodeStyleManager();

  public static CodeStyleManager getInstance(Project project) {
    return INSTANCE;
  }

  public PsiElement reformat(PsiElement element) {
    return element;
  }
}
