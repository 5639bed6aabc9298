package com.jetbrains.cython.psi;

import com.intellij.lang.ASTNode;
import com.jetbrains.python.psi.impl.PyElementImpl;

/**
 * The "..." varargs parameter of a C function declaration.
 */
public class CythonEllipsisDecl extends PyElementImpl implements com.jetbrains.python.psi.PyParameter {
  public CythonEllipsisDecl(ASTNode node) {
    super(node);
  }
}
