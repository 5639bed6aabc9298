// Stand-in for the IDE host (the Python plug-in): where an import is resolved from, with the file it is written in.
package com.jetbrains.python.psi.resolve;

import com.intellij.psi.PsiFile;

public interface PyQualifiedNameResolveContext extends QualifiedNameResolveContext {
  /** The file the import is written in. */
  PsiFile getFootholdFile();
}
