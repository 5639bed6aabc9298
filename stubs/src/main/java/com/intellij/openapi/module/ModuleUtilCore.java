// Stand-in for the IDE host: finds the module a file belongs to (the module whose project folder holds it).
package com.intellij.openapi.module;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.nio.file.Path;

public class ModuleUtilCore {
  public static Module findModuleForFile(VirtualFile file, Project project) {
    if (file == null || project.getBasePath() == null) return null;
    if (!Path.of(file.getPath()).startsWith(Path.of(project.getBasePath()))) return null;
    Module[] modules = ModuleManager.getInstance(project).getModules();
    return modules.length > 0 ? modules[0] : null;
  }

  /** The module of the element's file. */
  public static Module findModuleForPsiElement(com.intellij.psi.PsiElement element) {
    com.intellij.psi.PsiFile file = element == null ? null : element.getContainingFile();
    if (file == null || file.getVirtualFile() == null) return null;
    return findModuleForFile(file.getVirtualFile(), element.getProject());
  }
}
