// Stand-in for the IDE host: reports a process's exit code when it ends.
package com.intellij.execution.process;

import com.intellij.openapi.project.Project;

public final class ProcessTerminatedListener {
  public static void attach(ProcessHandler processHandler, Project project) {
  }
}
