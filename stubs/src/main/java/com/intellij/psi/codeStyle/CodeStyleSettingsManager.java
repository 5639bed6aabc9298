// Stand-in for the IDE host: the code style settings of a project.
package com.intellij.psi.codeStyle;

import com.intellij.openapi.project.Project;

public class CodeStyleSettingsManager {
  private final CodeStyleSettings mySettings = new CodeStyleSettings();

  public static CodeStyleSettings getSettings(Project project) {
    return project.getService(CodeStyleSettingsManager.class).mySettings;
  }
}
