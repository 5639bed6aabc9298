// Stand-in for the IDE host: the run tool window's contents (no tool window here).
package com.intellij.execution.ui;

import com.intellij.execution.Executor;
import com.intellij.execution.process.ProcessHandler;

public class RunContentManager {
  public void toFrontRunContent(Executor requestor, ProcessHandler handler) {
  }

  public static RunContentManager getInstance(com.intellij.openapi.project.Project project) {
    return project.getService(RunContentManager.class);
  }

  /** Shows a run's tab in the executor's tool window (no tool window here). */
  public void showRunContent(com.intellij.execution.Executor executor, com.intellij.execution.ui.RunContentDescriptor descriptor) {
  }
}
