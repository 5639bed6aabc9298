// Stand-in for the IDE host: the startup manager as the old components see it
package com.intellij.ide.startup;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.startup.StartupManager;

public class StartupManagerEx extends StartupManager {
  private final Project myProject;

  public StartupManagerEx(Project project) {
    super(project);
    myProject = project;
  }

  public static StartupManagerEx getInstanceEx(Project project) {
    return project.getService(StartupManagerEx.class);
  }

  public boolean startupActivityPassed() {
    return myProject.isInitialized();
  }

  /** Hands the activity to the project's startup manager: it runs once the project is open. */
  public void registerStartupActivity(Runnable runnable) {
    StartupManager.getInstance(myProject).runWhenProjectIsInitialized(runnable);
  }
}
