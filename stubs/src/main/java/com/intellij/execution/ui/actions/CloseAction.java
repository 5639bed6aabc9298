// Stand-in for the IDE host: the Close button of a run's content.
package com.intellij.execution.ui.actions;

import com.intellij.execution.Executor;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;

public class CloseAction extends AnAction {
  public CloseAction(Executor executor, RunContentDescriptor descriptor, Project project) {
    super("Close", null, null);
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
  }
}
