// Stand-in for the IDE host (the Python plug-in): an extension that gives the types of Python elements.
package com.jetbrains.python.psi.types;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;
import com.jetbrains.python.psi.PyCallSiteExpression;
import com.jetbrains.python.psi.PyFunction;

public interface PyTypeProvider {
  ExtensionPointName<PyTypeProvider> EP_NAME = ExtensionPointName.create("Pythonid.typeProvider");

  PyType getReferenceType(PsiElement referenceTarget, TypeEvalContext context, PsiElement anchor);

  PyType getCallType(PyFunction function, PyCallSiteExpression callSite, TypeEvalContext context);
}
