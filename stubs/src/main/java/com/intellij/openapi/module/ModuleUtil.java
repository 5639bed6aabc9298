// Stand-in for the IDE host: the module of an element.
package com.intellij.openapi.module;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public class ModuleUtil {
  /** The project's modules of that kind (the start's module has none of the kinds asked for here). */
  public static java.util.Collection<Module> getModulesOfType(Project project, ModuleType<?> moduleType) {
    return java.util.List.of();
  }

  public static Module findModuleForFile(VirtualFile file, Project project) {
    return ModuleUtilCore.findModuleForFile(file, project);
  }

  public static Module findModuleForPsiElement(PsiElement element) {
    PsiFile file = element.getContainingFile();
    VirtualFile virtualFile = file == null ? null : file.getVirtualFile();
    if (virtualFile == null) return null;
    for (Module module : ModuleManager.getInstance(element.getProject()).getModules()) {
      for (VirtualFile root : ModuleRootManager.getInstance(module).getContentRoots()) {
        if (VfsUtilCore.isAncestor(root, virtualFile, false)) return module;
      }
    }
    return null;
  }
}
