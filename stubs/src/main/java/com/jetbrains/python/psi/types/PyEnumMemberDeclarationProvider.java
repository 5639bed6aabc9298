// Stand-in for the IDE host (the Python plug-in): the extension point that gives the value type of an enum class's members.
package com.jetbrains.python.psi.types;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.util.Ref;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyExpression;

public interface PyEnumMemberDeclarationProvider {
  ExtensionPointName<PyEnumMemberDeclarationProvider> EP_NAME = ExtensionPointName.create("Pythonid.pyEnumMemberDeclarationProvider");

  boolean isApplicable(PyClass enumClass, TypeEvalContext context);

  Ref<PyType> getMemberValueType(PyClass enumClass, PyExpression valueExpression, TypeEvalContext context);
}
