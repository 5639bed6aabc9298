// Stand-in for the IDE host: the Stop button of a run.
package com.intellij.execution.actions;

import com.intellij.execution.process.ProcessHandler;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;

public class StopProcessAction extends AnAction {
  private final ProcessHandler myProcessHandler;

  public StopProcessAction(String text, String description, ProcessHandler processHandler) {
    super(text, description, null);
    myProcessHandler = processHandler;
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
    // Always destroys; the IDE detaches handlers that detach by default.
    if (myProcessHandler != null && !myProcessHandler.isProcessTerminated()) myProcessHandler.destroyProcess();
  }
}
