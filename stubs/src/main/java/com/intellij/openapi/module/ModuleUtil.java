// Stand-in for the IDE host: the module that holds an element.
package com.intellij.openapi.module;

import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public class ModuleUtil {
  public static Module findModuleForPsiElement(PsiElement element) {
    PsiFile file = element.getContainingFile();
    if (file == null || file.getVirtualFile() == null) return null;
    return ProjectRootManager.getInstance(element.getProject()).getFileIndex().getModuleForFile(file.getVirtualFile());
  }
}
