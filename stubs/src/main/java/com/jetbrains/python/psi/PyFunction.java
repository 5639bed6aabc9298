// Stand-in for the IDE host (the Python plug-in): a Python function.
package com.jetbrains.python.psi;

public interface PyFunction extends PyElement, PyStatement, Callable, com.intellij.pom.Navigatable, PyCallable, PyPossibleClassMember {
  String getName();

  PyDecoratorList getDecoratorList();

  PyClass getContainingClass();

  /** The dotted name of the function in its module (not known here). */
  default String getQualifiedName() {
    return null;
  }

  default PyParameterList getParameterList() {
    return null;
  }

  /** PUBLIC, PROTECTED (one leading underscore) or PRIVATE (two, not a magic name). */
  default ProtectionLevel getProtectionLevel() {
    String name = getName();
    if (name == null || !name.startsWith("_") || name.startsWith("__") && name.endsWith("__")) return ProtectionLevel.PUBLIC;
    return name.startsWith("__") ? ProtectionLevel.PRIVATE : ProtectionLevel.PROTECTED;
  }

  /** The assignments to attributes of the function object in its scope, e.g. "f.flag = True" (none found here). */
  default java.util.List<PyAssignmentStatement> findAttributes() {
    return java.util.List.of();
  }

  enum ProtectionLevel { PUBLIC, PROTECTED, PRIVATE }

  /** The function itself when it is a method of a class. */
  @Override
  default PyFunction asMethod() {
    return getContainingClass() != null ? this : null;
  }

  /** The function's name in its "def" (not kept here). */
  default com.intellij.psi.PsiElement getNameIdentifier() {
    return null;
  }
}
