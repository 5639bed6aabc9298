// Stand-in for the IDE host (the Python plug-in): the Python console that a file's code is sent to (none is open here).
package com.jetbrains.python.actions;

import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import kotlin.Pair;

public final class PyExecuteInConsole {
  private PyExecuteInConsole() {
  }

  public static RunContentDescriptor getSelectedPythonConsole(Project project) {
    return null;
  }

  public static Pair<RunContentDescriptor, Object> getCustomDescriptor(Project project, Editor editor) {
    return new Pair<>(null, null);
  }
}
