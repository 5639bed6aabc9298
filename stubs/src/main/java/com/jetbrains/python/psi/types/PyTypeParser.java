// Stand-in for the IDE host (the Python plug-in): reads type names such as "int" or "a.b.C" ("x or None" as its first part).
package com.jetbrains.python.psi.types;

import com.intellij.psi.PsiElement;

public class PyTypeParser {
  public static PyType getTypeByName(PsiElement anchor, String type) {
    if (anchor == null || type == null) return null;
    String name = type.split("\\s+or\\s+")[0].trim();
    return name.contains(".") ? PyClassTypeImpl.createTypeByQName(anchor.getProject(), name, false) : null;
  }
}
