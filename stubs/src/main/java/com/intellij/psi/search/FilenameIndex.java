// Stand-in for the IDE host: files found by name (walks the content roots instead of an index).
package com.intellij.psi.search;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class FilenameIndex {
  public static Collection<VirtualFile> getVirtualFilesByName(Project project, String name, GlobalSearchScope scope) {
    List<VirtualFile> result = new ArrayList<>();
    // Only a content scope is searched here, so any other scope, such as one from fileScope, gives
    // an empty list, unlike the platform, which looks the name up in its index for any scope.
    if (scope instanceof ProjectScope.ContentScope) {
      for (VirtualFile root : ((ProjectScope.ContentScope)scope).getRoots()) collect(root, name, scope, result);
    }
    return result;
  }

  public static com.intellij.psi.PsiFile[] getFilesByName(Project project, String name, GlobalSearchScope scope) {
    List<com.intellij.psi.PsiFile> result = new ArrayList<>();
    for (VirtualFile file : getVirtualFilesByName(project, name, scope)) {
      com.intellij.psi.PsiFile psiFile = com.intellij.psi.PsiManager.getInstance(project).findFile(file);
      if (psiFile != null) result.add(psiFile);
    }
    return result.toArray(new com.intellij.psi.PsiFile[0]);
  }

  /** The files of the project's content whose names end with "." and the extension. */
  public static Collection<VirtualFile> getAllFilesByExt(Project project, String ext) {
    List<VirtualFile> result = new ArrayList<>();
    GlobalSearchScope scope = ProjectScope.getContentScope(project);
    if (scope instanceof ProjectScope.ContentScope) {
      for (VirtualFile root : ((ProjectScope.ContentScope)scope).getRoots()) collectByExt(root, "." + ext, result);
    }
    return result;
  }

  private static void collectByExt(VirtualFile file, String suffix, List<VirtualFile> result) {
    if (file.isDirectory()) {
      for (VirtualFile child : file.getChildren()) collectByExt(child, suffix, result);
    }
    else if (file.getName().endsWith(suffix) && !result.contains(file)) {
      result.add(file);
    }
  }

  private static void collect(VirtualFile file, String name, GlobalSearchScope scope, List<VirtualFile> result) {
    if (file.isDirectory()) {
      for (VirtualFile child : file.getChildren()) collect(child, name, scope, result);
    }
    else if (file.getName().equals(name) && !result.contains(file) && scope.contains(file)) {
      result.add(file);
    }
  }
}
