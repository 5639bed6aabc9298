// Stand-in for the IDE host (the Python plug-in): the name a file is imported by.
package com.jetbrains.python.psi.resolve;

import com.intellij.psi.PsiElement;
import com.intellij.openapi.vfs.VirtualFile;

public class QualifiedNameFinder {
  /** The shortest dotted name the file can be imported by from the element's place (no import roots are known here). */
  public static String findShortestImportableName(PsiElement foothold, VirtualFile file) {
    return null;
  }

  /** The shortest dotted name a folder is imported by (no import roots are known here). */
  public static com.jetbrains.python.psi.impl.PyQualifiedName findShortestImportableQName(com.intellij.psi.PsiDirectory dir) {
    return null;
  }
}
