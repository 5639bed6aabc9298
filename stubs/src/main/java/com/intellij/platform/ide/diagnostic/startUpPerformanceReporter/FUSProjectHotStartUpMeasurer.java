// Stand-in for the IDE host: the start-up usage statistics (no statistics are collected here).
package com.intellij.platform.ide.diagnostic.startUpPerformanceReporter;

import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public final class FUSProjectHotStartUpMeasurer {
  private FUSProjectHotStartUpMeasurer() {
  }

  public static void firstOpenedEditor(VirtualFile file, Project project, FileEditor editor) {
  }
}
