// Stand-in for the IDE host (the Python plug-in): an extension that resolves imports the interpreter cannot see.
package com.jetbrains.python.psi.impl;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.QualifiedName;
import com.jetbrains.python.psi.resolve.QualifiedNameResolveContext;

public interface PyImportResolver {
  ExtensionPointName<PyImportResolver> EP_NAME = ExtensionPointName.create("Pythonid.importResolver");

  PsiElement resolveImportReference(QualifiedName name, QualifiedNameResolveContext context);
}
