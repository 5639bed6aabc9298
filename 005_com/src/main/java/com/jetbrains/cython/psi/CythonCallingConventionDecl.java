package com.jetbrains.cython.psi;

import com.intellij.lang.ASTNode;
import com.jetbrains.python.psi.impl.PyElementImpl;

/**
 * A calling convention ("__stdcall", ...) before a C declarator.
 */
public class CythonCallingConventionDecl extends PyElementImpl {
  public CythonCallingConventionDecl(ASTNode node) {
    super(node);
  }
}
