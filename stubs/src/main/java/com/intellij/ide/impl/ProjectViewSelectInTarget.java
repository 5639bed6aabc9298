// Stand-in for the IDE host: selects an element in a project view pane (no project view is shown here: nothing to select).
package com.intellij.ide.impl;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public abstract class ProjectViewSelectInTarget {
  public static void select(Project project, Object toSelect, String viewId, String subviewId, VirtualFile virtualFile, boolean requestFocus) {
  }
}
