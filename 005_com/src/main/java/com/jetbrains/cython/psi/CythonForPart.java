package com.jetbrains.cython.psi;

import com.intellij.lang.ASTNode;
import com.jetbrains.python.psi.impl.PyElementImpl;

/**
 * The "for i from a <= i < b [by s]:" part of a for-from loop.
 */
public class CythonForPart extends PyElementImpl {
  public CythonForPart(ASTNode node) {
    super(node);
  }
}
