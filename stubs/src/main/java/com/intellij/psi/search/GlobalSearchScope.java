// Stand-in for the IDE host: a set of files of the project searched.
package com.intellij.psi.search;

import com.intellij.openapi.vfs.VirtualFile;

public abstract class GlobalSearchScope extends SearchScope {
  public abstract boolean contains(VirtualFile file);

  public static GlobalSearchScope projectScope(com.intellij.openapi.project.Project project) {
    return ProjectScope.getContentScope(project);
  }

  /** The one file. */
  public static GlobalSearchScope fileScope(com.intellij.psi.PsiFile file) {
    com.intellij.openapi.vfs.VirtualFile virtualFile = file.getVirtualFile();
    return new GlobalSearchScope() {
      @Override
      public boolean contains(VirtualFile candidate) {
        return candidate != null && candidate.equals(virtualFile);
      }
    };
  }

  public static GlobalSearchScope allScope(com.intellij.openapi.project.Project project) {
    // This is only the content roots, unlike the platform, whose all-scope also holds library
    // files.
    return ProjectScope.getContentScope(project);
  }
}
