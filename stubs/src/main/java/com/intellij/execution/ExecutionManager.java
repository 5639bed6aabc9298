// Stand-in for the IDE host: the project's runs and their contents (the run tool window is not here).
package com.intellij.execution;

import com.intellij.execution.ui.RunContentManager;
import com.intellij.openapi.project.Project;

public class ExecutionManager {
  private static final RunContentManager CONTENT_MANAGER = new RunContentManager();

  public static ExecutionManager getInstance(Project project) {
    return new ExecutionManager();
  }

  public RunContentManager getContentManager() {
    return CONTENT_MANAGER;
  }
}
