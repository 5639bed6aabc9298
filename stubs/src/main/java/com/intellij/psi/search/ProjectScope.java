// Stand-in for the IDE host: the project's search scopes.
package com.intellij.psi.search;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VfsUtilCore;

import java.util.ArrayList;
import java.util.List;

public final class ProjectScope {
  /** The files under the content roots of the project's modules. */
  public static GlobalSearchScope getContentScope(Project project) {
    return new ContentScope(project);
  }

  /** The project's files and its libraries' files: no libraries are indexed here, so the content. */
  public static GlobalSearchScope getAllScope(Project project) {
    return getContentScope(project);
  }

  static final class ContentScope extends GlobalSearchScope {
    final Project myProject;

    ContentScope(Project project) {
      myProject = project;
    }

    List<VirtualFile> getRoots() {
      List<VirtualFile> roots = new ArrayList<>();
      for (Module module : ModuleManager.getInstance(myProject).getModules()) {
        for (VirtualFile root : ModuleRootManager.getInstance(module).getContentRoots()) roots.add(root);
      }
      return roots;
    }

    @Override
    public boolean contains(VirtualFile file) {
      for (VirtualFile root : getRoots()) if (VfsUtilCore.isAncestor(root, file, false)) return true;
      return false;
    }
  }

  public static GlobalSearchScope getProjectScope(Project project) {
    return new ContentScope(project);
  }
}
