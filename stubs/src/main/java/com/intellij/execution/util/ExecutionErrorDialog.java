// Stand-in for the IDE host: shows a run error (here: printed).
package com.intellij.execution.util;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.project.Project;

public class ExecutionErrorDialog {
  public static void show(ExecutionException e, String title, Project project) {
    System.err.println(title + ": " + e.getMessage());
  }
}
