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

  private static void collect(VirtualFile file, String name, GlobalSearchScope scope, List<VirtualFile> result) {
    if (file.isDirectory()) {
      for (VirtualFile child : file.getChildren()) collect(child, name, scope, result);
    }
    else if (file.getName().equals(name) && !result.contains(file) && scope.contains(file)) {
      result.add(file);
    }
  }
}
