// Stand-in for the IDE host (the Python plug-in): resolution of imported modules.
package com.jetbrains.python.psi.resolve;

import com.intellij.psi.PsiElement;
import com.jetbrains.python.psi.impl.PyQualifiedName;

public class ResolveImportUtil {
  /** The module of that name in the roots of the element's module and SDK (none: no SDK is set up here). */
  public static PsiElement resolveModuleInRoots(PyQualifiedName name, PsiElement foothold) {
    return null;
  }
}
