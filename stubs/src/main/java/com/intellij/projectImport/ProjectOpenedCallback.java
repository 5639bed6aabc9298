// Stand-in for the IDE host: told when a folder opened or attached as a project has its module.
package com.intellij.projectImport;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;

public interface ProjectOpenedCallback {
  void projectOpened(Project project, Module module);
}
