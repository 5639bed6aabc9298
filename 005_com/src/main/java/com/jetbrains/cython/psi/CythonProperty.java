package com.jetbrains.cython.psi;

import com.intellij.lang.ASTNode;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyStatement;

import org.jetbrains.annotations.Nullable;

/**
 * A "property name:" block of a cdef class, holding the property's __get__/__set__/__del__ functions.
 */
public class CythonProperty extends CythonNamedElementImpl implements PyStatement {
  public CythonProperty(ASTNode node) {
    super(node);
  }

  @Override
  public boolean isForwardDeclaration() {
    return false;
  }

  @Nullable
  public PyClass getContainingClass() {
    return PsiTreeUtil.getParentOfType(this, PyClass.class);
  }
}
