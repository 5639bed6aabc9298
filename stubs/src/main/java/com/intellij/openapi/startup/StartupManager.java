// Stand-in for the IDE host: runs work once the project is open.
package com.intellij.openapi.startup;

import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;

public class StartupManager {
  private final Project myProject;
  private final List<Runnable> myPending = new ArrayList<>();

  public StartupManager(Project project) {
    myProject = project;
  }

  public static StartupManager getInstance(Project project) {
    return project.getService(StartupManager.class);
  }

  public synchronized void runWhenProjectIsInitialized(Runnable runnable) {
    if (myProject.isInitialized()) runnable.run();
    else myPending.add(runnable);
  }

  public void runAfterOpened(Runnable runnable) {
    runWhenProjectIsInitialized(runnable);
  }

  /** Called by the start once the project is open. */
  public synchronized void projectOpened() {
    for (Runnable runnable : myPending) runnable.run();
    myPending.clear();
  }
}
