// Stand-in for the IDE host (the Python plug-in): the types of Python's builtins (no builtins module here: none).
package com.jetbrains.python.psi.impl;

import com.intellij.psi.PsiElement;
import com.jetbrains.python.psi.LanguageLevel;
import com.jetbrains.python.psi.types.PyClassType;

/**
 * Each lookup gives null in this stub, where the Python plug-in finds the builtin types in the
 * SDK.
 */
public class PyBuiltinCache {
  private static final PyBuiltinCache INSTANCE = new PyBuiltinCache();

  public static PyBuiltinCache getInstance(PsiElement anchor) {
    return INSTANCE;
  }

  public PyClassType getObjectType(String name) {
    return null;
  }

  public com.jetbrains.python.psi.PyClass getClass(String name) {
    return null;
  }

  public PyClassType getIntType() {
    return null;
  }

  public PyClassType getStringType(LanguageLevel level) {
    return null;
  }

  public PyClassType getBytesType(LanguageLevel level) {
    return null;
  }

  public PyClassType getDictType() {
    return getObjectType("dict");
  }

  public PyClassType getBoolType() {
    return getObjectType("bool");
  }
}
