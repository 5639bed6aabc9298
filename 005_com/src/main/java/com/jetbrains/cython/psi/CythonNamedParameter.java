/*
 * Represents a Cython function parameter, whose name lives in a CythonNameDecl child and whose C
 * type may come from a CythonBaseTypeDecl child. getType tries three sources in order. First it
 * uses the declared base type wrapped by the name declarator. Next, for the first parameter of a
 * method in a CythonClass, it uses that class's instance type. Last, it falls back to the Python
 * inference of the superclass.
 */
package com.jetbrains.cython.psi;

import com.intellij.lang.ASTNode;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.cython.psi.elementTypes.CythonElementTypes;
import com.jetbrains.cython.types.CythonClassType;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyParameter;
import com.jetbrains.python.psi.impl.PyNamedParameterImpl;
import com.jetbrains.python.psi.stubs.PyNamedParameterStub;
import com.jetbrains.python.psi.types.PyType;
import com.jetbrains.python.psi.types.TypeEvalContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CythonNamedParameter extends PyNamedParameterImpl implements CythonNamedElement {

  public CythonNamedParameter(ASTNode astNode) {
    super(astNode);
  }

  public CythonNamedParameter(PyNamedParameterStub pyNamedParameterStub) {
    super(pyNamedParameterStub, CythonElementTypes.NAMED_PARAMETER);
  }

  @Override
  protected ASTNode getNameIdentifierNode() {
    // Returns null when there is no name declarator; getTextOffset then falls back to the
    // superclass offset.
    CythonNameDecl nameDecl = getNameDecl();
    return nameDecl != null ? nameDecl.getNameNode() : null;
  }

  @Override
  public int getTextOffset() {
    // The offset points at the start of the name node rather than at the start of the whole
    // parameter. For example, in int x it lands on x.
    ASTNode nameIdentifier = getNameIdentifierNode();
    if (nameIdentifier != null) {
      return nameIdentifier.getStartOffset();
    }
    return super.getTextOffset();
  }

  @Override
  @Nullable
  public CythonNameDecl getNameDecl() {
    return findChildByClass(CythonNameDecl.class);
  }

  @Override
  public boolean isForwardDeclaration() {
    return false;
  }

  @Nullable
  @Override
  public PyType getType(@NotNull TypeEvalContext context) {
    CythonBaseTypeDecl baseTypeDecl = getBaseTypeDecl();
    CythonNameDecl nameDecl = getNameDecl();
    // Both the base type and the declarator must exist. wrapBaseType may still return null, in
    // which case the later sources are tried.
    if (baseTypeDecl != null && nameDecl != null) {
      final PyType type = baseTypeDecl.getType(context);
      final PyType result = nameDecl.wrapBaseType(type);
      if (result != null) {
        return result;
      }
    }

    CythonFunction function = getEnclosingFunction();
    if (function != null) {
      PyClass cls = function.getContainingClass();
      PyParameter[] parameters = function.getParameterList().getParameters();
      // The identity check selects only the method's first parameter. For example, self in a
      // method of CythonClass A gets A's instance type, with false meaning it is not the
      // definition type.
      if (cls instanceof CythonClass && parameters.length > 0 && parameters[0] == this) {
        return new CythonClassType((CythonClass)cls, false);
      }
    }
    return super.getType(context);
  }

  @Nullable
  private CythonBaseTypeDecl getBaseTypeDecl() {
    return findChildByClass(CythonBaseTypeDecl.class);
  }

  @Nullable
  private CythonFunction getEnclosingFunction() {
    // Finds the nearest enclosing CythonFunction, or null when the parameter lies outside one.
    return (CythonFunction)PsiTreeUtil.getParentOfType(this, CythonFunction.class);
  }
}
