package com.jetbrains.cython.psi;

import com.intellij.lang.ASTNode;
import com.jetbrains.python.psi.PyStatement;

/**
 * A fused type declaration ("ctypedef fused name:" followed by its member types).
 */
public class CythonFusedType extends CythonNamedElementImpl implements PyStatement {
  public CythonFusedType(ASTNode node) {
    super(node);
  }

  /** A fused type always lists its member types. */
  @Override
  public boolean isForwardDeclaration() {
    return false;
  }
}
