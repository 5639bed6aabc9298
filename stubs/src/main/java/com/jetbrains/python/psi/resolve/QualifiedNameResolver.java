// Stand-in for the IDE host (the Python plug-in): resolves a dotted name to modules and packages (no Python index here: nothing).
package com.jetbrains.python.psi.resolve;

import com.intellij.psi.PsiElement;

public interface QualifiedNameResolver {
  QualifiedNameResolver withContext(QualifiedNameResolveContext context);

  QualifiedNameResolver withPlainDirectories();

  PsiElement firstResult();
}
