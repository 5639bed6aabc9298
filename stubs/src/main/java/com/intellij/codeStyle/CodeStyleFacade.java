// Stand-in for the IDE host: the project's code style, as editors read it.
package com.intellij.codeStyle;

import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.psi.codeStyle.CodeStyleSettingsManager;

public class CodeStyleFacade {
  private final Project myProject;

  private CodeStyleFacade(Project project) {
    myProject = project;
  }

  public static CodeStyleFacade getInstance(Project project) {
    return new CodeStyleFacade(project);
  }

  public int getRightMargin(Language language) {
    return CodeStyleSettingsManager.getSettings(myProject).RIGHT_MARGIN;
  }
}
