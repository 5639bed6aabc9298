// Stand-in for the IDE host (the Python plug-in): links a traceback's "File ..., line N" to the file (no links in the start's console).
package com.jetbrains.python.run;

import com.intellij.execution.filters.Filter;
import com.intellij.openapi.project.Project;

public class PythonTracebackFilter implements Filter {
  public PythonTracebackFilter(Project project) {
  }

  public PythonTracebackFilter(Project project, String workingDirectory) {
  }

  @Override
  public Result applyFilter(String line, int entireLength) {
    return null;
  }
}
