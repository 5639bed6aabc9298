// Stand-in for the IDE host (the Python plug-in): an extension that resolves imports the interpreter cannot see.
package com.jetbrains.python.psi.impl;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.QualifiedName;
import com.jetbrains.python.psi.resolve.QualifiedNameResolveContext;

public interface PyImportResolver {
  ExtensionPointName<PyImportResolver> EP_NAME = ExtensionPointName.create("Pythonid.importResolver");

  /** The older form; a resolver written in the newer form (with the foothold file and roots) is asked through it. */
  default PsiElement resolveImportReference(QualifiedName name, QualifiedNameResolveContext context) {
    return context instanceof com.jetbrains.python.psi.resolve.PyQualifiedNameResolveContext
           ? resolveImportReference(name, (com.jetbrains.python.psi.resolve.PyQualifiedNameResolveContext)context, true) : null;
  }

  default PsiElement resolveImportReference(QualifiedName name, com.jetbrains.python.psi.resolve.PyQualifiedNameResolveContext context,
                                            boolean withRoots) {
    return null;
  }
}
