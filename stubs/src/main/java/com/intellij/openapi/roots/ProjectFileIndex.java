// Stand-in for the IDE host: what the project's files are (there are no libraries here).
package com.intellij.openapi.roots;

import com.intellij.openapi.vfs.VirtualFile;

public class ProjectFileIndex {
  private final com.intellij.openapi.project.Project myProject;

  /** The older entry point: ProjectFileIndex.SERVICE.getInstance(project). */
  public static final Service SERVICE = new Service();

  public static final class Service {
    public ProjectFileIndex getInstance(com.intellij.openapi.project.Project project) {
      return ProjectRootManager.getInstance(project).getFileIndex();
    }
  }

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

  /** The module of the project whose content root holds the file. */
  /** Whether the file is under a test source root (no test roots are set up here). */
  public boolean isInTestSourceContent(VirtualFile file) {
    return false;
  }

  public com.intellij.openapi.module.Module getModuleForFile(VirtualFile file) {
    if (myProject == null) return null;
    for (com.intellij.openapi.module.Module module : com.intellij.openapi.module.ModuleManager.getInstance(myProject).getModules()) {
      for (VirtualFile root : ModuleRootManager.getInstance(module).getContentRoots()) {
        if ((file.getPath() + "/").startsWith(root.getPath() + "/")) return module;
      }
    }
    return null;
  }

  /** Walks every file and folder under the content roots of the project's modules; false when the iterator stopped it. */
  public boolean iterateContent(ContentIterator iterator) {
    if (myProject == null) return true;
    for (com.intellij.openapi.module.Module module : com.intellij.openapi.module.ModuleManager.getInstance(myProject).getModules()) {
      for (VirtualFile root : ModuleRootManager.getInstance(module).getContentRoots()) {
        if (!iterate(root, iterator)) return false;
      }
    }
    return true;
  }

  private static boolean iterate(VirtualFile file, ContentIterator iterator) {
    if (!iterator.processFile(file)) return false;
    if (file.isDirectory()) {
      for (VirtualFile child : file.getChildren()) if (!iterate(child, iterator)) return false;
    }
    return true;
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
