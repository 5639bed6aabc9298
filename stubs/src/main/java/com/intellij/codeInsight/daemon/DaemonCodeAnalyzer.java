// Stand-in for the IDE host: the background highlighting of open files (no highlighting pass runs here).
package com.intellij.codeInsight.daemon;

import com.intellij.openapi.project.Project;

public class DaemonCodeAnalyzer {
  private static final DaemonCodeAnalyzer INSTANCE = new DaemonCodeAnalyzer();

  public static DaemonCodeAnalyzer getInstance(Project project) {
    return INSTANCE;
  }

  /** Highlights the open files again. */
  public void restart() {
  }
}
