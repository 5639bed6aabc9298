// Stand-in for the IDE host (the Python plug-in): a parsed Python file.
package com.jetbrains.python.psi;

import com.intellij.psi.PsiFile;

import java.util.List;

public interface PyFile extends PsiFile {
  List<PyClass> getTopLevelClasses();

  List<PyTargetExpression> getTopLevelAttributes();

  List<PyFromImportStatement> getFromImports();

  PyFunction findTopLevelFunction(String name);

  default List<PyFunction> getTopLevelFunctions() {
    return List.of();
  }

  default PyClass findTopLevelClass(String name) {
    for (PyClass pyClass : getTopLevelClasses()) if (name.equals(pyClass.getName())) return pyClass;
    return null;
  }

  default List<PyStatement> getStatements() {
    return List.of();
  }

  /** What a name resolves to at the top level of the file (no resolving here). */
  default List<? extends com.intellij.psi.ResolveResult> multiResolveName(String name) {
    return List.of();
  }

  /** The top-level assignment target of that name, or null. */
  default PyTargetExpression findTopLevelAttribute(String name) {
    for (PyTargetExpression target : getTopLevelAttributes()) if (name.equals(target.getName())) return target;
    return null;
  }

  /** The top-level class, function or attribute of that name. */
  default com.intellij.psi.PsiElement getElementNamed(String name) {
    PyClass pyClass = findTopLevelClass(name);
    if (pyClass != null) return pyClass;
    PyFunction function = findTopLevelFunction(name);
    if (function != null) return function;
    for (PyTargetExpression target : getTopLevelAttributes()) if (name.equals(target.getName())) return target;
    return null;
  }
}
