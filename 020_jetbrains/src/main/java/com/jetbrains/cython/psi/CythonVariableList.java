/*
 * PSI node for the list of names in a Cython variable declaration. Its CYTHON_VARIABLE children
 * are the names it defines, lookup by name runs over them through IterHelper, and its type comes
 * from a base type declaration child when there is one. Visitors that know Cython get their own
 * callback.
 */
package com.jetbrains.cython.psi;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.cython.psi.elementTypes.CythonElementTypes;
import com.jetbrains.python.psi.NameDefiner;
import com.jetbrains.python.psi.PyElement;
import com.jetbrains.python.psi.PyStatement;
import com.jetbrains.python.psi.PyTypedElement;
import com.jetbrains.python.psi.impl.PyElementImpl;
import com.jetbrains.python.psi.types.PyType;
import com.jetbrains.python.psi.types.TypeEvalContext;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Cython variable list from var declaration
 */
public class CythonVariableList extends PyElementImpl implements PyStatement, NameDefiner, PyTypedElement {
  public CythonVariableList(ASTNode n) {
    super(n);
  }

  @NotNull
  public Iterable<PyElement> iterateNames() {
    return findChildrenByType(CythonElementTypes.VARIABLE);
  }

  @Override
  public PsiElement getElementNamed(String name) {
    return IterHelper.findName(iterateNames(), name);
  }

  @Override
  public boolean mustResolveOutside() {
    return true;
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // Cython-aware visitors get visitCythonVariableList; any other visitor falls back to the
    // PyElementImpl dispatch.
    if (visitor instanceof CythonElementVisitor) {
      ((CythonElementVisitor)visitor).visitCythonVariableList(this);
    }
    else {
      super.accept(visitor);
    }
  }

  @Override
  public PyType getType(@NotNull TypeEvalContext context) {
    // Only the first CythonBaseTypeDecl child is consulted, so the list reports one type for all
    // its variables; with no such child the type is unknown and null is returned.
    CythonBaseTypeDecl baseTypeDecl = findChildByClass(CythonBaseTypeDecl.class);
    if (baseTypeDecl != null) {
      return baseTypeDecl.getType(context);
    }
    return null;
  }

  public List<CythonVariable> getVariables() {
    // Same child query as iterateNames, returned as a typed List, which is empty when no variable
    // children exist.
    return findChildrenByType(CythonElementTypes.VARIABLE);
  }
}
