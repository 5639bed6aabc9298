package com.jetbrains.cython.psi;

import com.intellij.lang.ASTNode;
import com.jetbrains.python.psi.impl.PyElementImpl;

/**
 * The "[size]" suffix of a C array declarator.
 */
public class CythonArrayDecl extends PyElementImpl {
  public CythonArrayDecl(ASTNode node) {
    super(node);
  }
}
