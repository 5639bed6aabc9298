// Stand-in for the IDE host: the project's own folder.
package com.intellij.openapi.project;

import com.intellij.openapi.vfs.VirtualFile;

public final class ProjectUtil {
  /** The project of the window holding the component; the one open project here. */
  public static Project guessCurrentProject(java.awt.Component component) {
    Project[] projects = ProjectManager.getInstance().getOpenProjects();
    return projects.length > 0 ? projects[0] : null;
  }

  public static VirtualFile guessProjectDir(Project project) {
    return project.getBaseDir();
  }

  public static com.intellij.openapi.roots.ModuleRootManager getRootManager(com.intellij.openapi.module.Module module) {
    return com.intellij.openapi.roots.ModuleRootManager.getInstance(module);
  }
}
