// Stand-in for the IDE host (the Python plug-in, older API): resolves imports (no SDK's library here: nothing found).
package com.jetbrains.python.psi.resolve;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.jetbrains.python.psi.impl.PyQualifiedName;

import java.util.List;

public class ResolveImportUtil {
  public static List<PsiElement> resolveModule(PyQualifiedName name, PsiFile source, boolean importIsAbsolute, int relativeLevel) {
    return List.of();
  }

  public static PsiElement resolveChild(PsiElement parent, String referencedName, PsiFile containingFile, boolean fileOnly, boolean checkForPackage) {
    return null;
  }
}
