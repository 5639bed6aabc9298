// Stand-in for the IDE host (the Python plug-in): Python helpers.
package com.jetbrains.python.psi;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.vfs.VirtualFile;

public class PyUtil {
  /** The metaclass of a class of a parsed file (metaclass= among the bases, or __metaclass__), when it resolves. */
  /** The targets of the reference's best-ranked resolve results. */
  public static java.util.List<com.intellij.psi.PsiElement> multiResolveTopPriority(com.intellij.psi.PsiPolyVariantReference reference) {
    java.util.List<com.intellij.psi.PsiElement> result = new java.util.ArrayList<>();
    if (reference == null) return result;
    for (com.intellij.psi.ResolveResult resolveResult : reference.multiResolve(false)) {
      if (resolveResult.getElement() != null) result.add(resolveResult.getElement());
    }
    return result;
  }

  public static PyClass getMetaClass(PyClass pyClass) {
    return com.jetbrains.python.psi.impl.PyFileImpl.findMetaClass(pyClass);
  }

  /** The file at the relative path under one of the module's content roots. */
  public static VirtualFile findInRoots(Module module, String path) {
    for (VirtualFile root : ModuleRootManager.getInstance(module).getContentRoots()) {
      VirtualFile file = root.findFileByRelativePath(path);
      if (file != null) return file;
    }
    return null;
  }
}
