// Stand-in for the IDE host: after an external tool's run the host refreshes the project's files if the tool asks (plain here).
package com.intellij.tools;

import com.intellij.execution.process.ProcessAdapter;
import com.intellij.openapi.project.Project;

public class ToolProcessAdapter extends ProcessAdapter {
  private final Project myProject;
  private final boolean mySynchronizeAfterExecution;
  private final String myName;

  public ToolProcessAdapter(Project project, boolean synchronizeAfterExecution, String name) {
    myProject = project;
    mySynchronizeAfterExecution = synchronizeAfterExecution;
    myName = name;
  }
}
