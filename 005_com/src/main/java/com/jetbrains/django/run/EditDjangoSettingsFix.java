package com.jetbrains.django.run;

import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.openapi.project.Project;

/**
 * Quick fix of a Django server configuration: opens the project's Django settings page.
 */
public class EditDjangoSettingsFix implements Runnable {
  private final Project myProject;

  public EditDjangoSettingsFix(Project project) {
    myProject = project;
  }

  @Override
  public void run() {
    ShowSettingsUtil.getInstance().showSettingsDialog(myProject, "Django");
  }
}
