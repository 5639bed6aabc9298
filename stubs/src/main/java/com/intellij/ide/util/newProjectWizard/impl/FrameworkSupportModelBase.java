// Stand-in for the IDE host: what a new-module wizard's framework options add support to.
package com.intellij.ide.util.newProjectWizard.impl;

import com.intellij.ide.util.frameworkSupport.FrameworkSupportModel;
import com.intellij.ide.util.projectWizard.ModuleBuilder;
import com.intellij.openapi.project.Project;

public class FrameworkSupportModelBase implements FrameworkSupportModel {
  private final Project myProject;
  private final ModuleBuilder myModuleBuilder;

  public FrameworkSupportModelBase(Project project, ModuleBuilder builder) {
    myProject = project;
    myModuleBuilder = builder;
  }

  @Override
  public Project getProject() {
    return myProject;
  }

  public ModuleBuilder getModuleBuilder() {
    return myModuleBuilder;
  }
}
