// Stand-in for the IDE host (the Python plug-in, older API): a type that is the return type of a call, resolved on demand.
package com.jetbrains.python.psi.types;

import com.intellij.psi.PsiElement;

public interface PyReturnTypeReference extends PyType {
  PyType resolve(PsiElement context, TypeEvalContext typeEvalContext);
}
