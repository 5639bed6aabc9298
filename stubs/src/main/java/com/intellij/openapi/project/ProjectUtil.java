// Stand-in for the IDE host: the project's own folder.
package com.intellij.openapi.project;

import com.intellij.openapi.vfs.VirtualFile;

public final class ProjectUtil {
  public static VirtualFile guessProjectDir(Project project) {
    return project.getBaseDir();
  }

  public static com.intellij.openapi.roots.ModuleRootManager getRootManager(com.intellij.openapi.module.Module module) {
    return com.intellij.openapi.roots.ModuleRootManager.getInstance(module);
  }
}
