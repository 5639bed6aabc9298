// Stand-in for the IDE host: what the new-module wizard is making a module for.
package com.intellij.ide.util.projectWizard;

import com.intellij.openapi.project.Project;

public class WizardContext {
  private final Project myProject;

  public WizardContext(Project project) {
    myProject = project;
  }

  public Project getProject() {
    return myProject;
  }
}
