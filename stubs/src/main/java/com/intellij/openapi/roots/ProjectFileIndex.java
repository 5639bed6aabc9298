// Stand-in for the IDE host: what the project's files are (there are no libraries here).
package com.intellij.openapi.roots;

import com.intellij.openapi.vfs.VirtualFile;

public class ProjectFileIndex {
  private final com.intellij.openapi.project.Project myProject;

  public ProjectFileIndex() {
    this(null);
  }

  ProjectFileIndex(com.intellij.openapi.project.Project project) {
    myProject = project;
  }

  /** The content root of a module of the project that holds the file. */
  public VirtualFile getContentRootForFile(VirtualFile file) {
    if (myProject == null) return null;
    for (com.intellij.openapi.module.Module module : com.intellij.openapi.module.ModuleManager.getInstance(myProject).getModules()) {
      for (VirtualFile root : ModuleRootManager.getInstance(module).getContentRoots()) {
        if ((file.getPath() + "/").startsWith(root.getPath() + "/")) return root;
      }
    }
    return null;
  }

  public boolean isInContent(VirtualFile file) {
    return getContentRootForFile(file) != null;
  }

  public boolean isInLibraryClasses(VirtualFile file) {
    return false;
  }

  public boolean isInLibrarySource(VirtualFile file) {
    return false;
  }

  public boolean isIgnored(VirtualFile file) {
    return false;
  }
}
