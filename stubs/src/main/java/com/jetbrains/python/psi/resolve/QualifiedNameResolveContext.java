// Stand-in for the IDE host (the Python plug-in): where an import is resolved from.
package com.jetbrains.python.psi.resolve;

import com.intellij.openapi.project.Project;

public interface QualifiedNameResolveContext {
  Project getProject();

  /** The file the import stands in (none known here). */
  default com.intellij.psi.PsiFile getFootholdFile() {
    return null;
  }
}
