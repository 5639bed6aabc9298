// Stand-in for the IDE host (the Python plug-in): a parsed Python file.
package com.jetbrains.python.psi;

import com.intellij.psi.PsiFile;

public interface PyFile extends PsiFile {
  PyFunction findTopLevelFunction(String name);
}
