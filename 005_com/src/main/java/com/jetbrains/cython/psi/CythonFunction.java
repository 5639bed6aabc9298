/*
 * Gives Cython function declarations in the tree their naming, parameters and scope. The name and,
 * if present, the parameter list are taken from a CythonNameDecl child. The containing class is
 * found through an enclosing CythonProperty when there is one, and the reported type is a
 * CythonFunctionType. The named elements visible in the function scope are the CythonVariables the
 * visitor reaches in the body, followed by the CythonNamedParameters. isCythonLevel reports
 * whether a cdef or cpdef keyword token is a direct child.
 */
package com.jetbrains.cython.psi;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.TokenSet;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.cython.parser.CythonTokenTypes;
import com.jetbrains.cython.psi.elementTypes.CythonElementTypes;
import com.jetbrains.cython.types.CythonFunctionType;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyParameter;
import com.jetbrains.python.psi.PyParameterList;
import com.jetbrains.python.psi.PyStatementList;
import com.jetbrains.python.psi.impl.PyFunctionImpl;
import com.jetbrains.python.psi.stubs.PyFunctionStub;
import com.jetbrains.python.psi.types.PyType;
import com.jetbrains.python.psi.types.TypeEvalContext;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CythonFunction extends PyFunctionImpl implements CythonNamedElement, CythonScopeOwner {

  /**
   * These are the tokens whose presence as a direct child makes isCythonLevel true.
   */
  private static final TokenSet cythonLevelKeywords = TokenSet.create(CythonTokenTypes.CDEF_KEYWORD, CythonTokenTypes.CPDEF_KEYWORD);

  public CythonFunction(ASTNode astNode) {
    super(astNode);
  }

  public CythonFunction(PyFunctionStub pyFunctionStub) {
    super(pyFunctionStub, CythonElementTypes.FUNCTION_DECLARATION);
  }

  @Override
  public PsiElement setName(@NotNull String name) throws IncorrectOperationException {
    return CythonPsiUtil.setName(this, name);
  }

  @Override
  public ASTNode getNameNode() {
    return CythonPsiUtil.getNameNode(this);
  }

  @Override
  @NotNull
  public PyParameterList getParameterList() {
    // The parameter list nested in the name declarator takes precedence. The Python lookup runs
    // only when there is no declarator or the declarator has no list. If both are absent, an
    // IllegalStateException is thrown so that the NotNull contract is never broken by returning
    // null.
    CythonNameDecl decl = getNameDecl();
    if (decl != null) {
      PyParameterList parameterList = decl.getParameterList();
      if (parameterList != null) {
        return parameterList;
      }
    }
    PyParameterList parameterList = super.getParameterList();
    if (parameterList != null) {
      return parameterList;
    }
    throw new IllegalStateException();
  }

  @Override
  public PyClass getContainingClass() {
    // When the grandparent is a CythonProperty, the function is nested inside that property. The
    // class is then taken from the property instead of the default lookup.
    PsiElement parent = getParent();
    if (parent != null) {
      PsiElement property = parent.getParent();
      if (property instanceof CythonProperty) {
        return ((CythonProperty)property).getContainingClass();
      }
    }
    return super.getContainingClass();
  }

  @Override
  @Nullable
  public CythonNameDecl getNameDecl() {
    return findChildByClass(CythonNameDecl.class);
  }

  @Override
  public boolean isForwardDeclaration() {
    PyStatementList statementList = getStatementList();
    // A missing body and an empty body both count as a forward declaration.
    return statementList == null || statementList.getStatements().length == 0;
  }

  @Override
  public List<? extends CythonNamedElement> getCythonNamedElements() {
    final List<CythonNamedElement> result = new ArrayList<CythonNamedElement>();
    PyStatementList statementList = getStatementList();
    if (statementList != null) {
      // Each CythonVariable the visitor reaches in the body is added, so body variables come
      // before parameters in the result.
      statementList.accept(new CythonRecursiveElementVisitor() {
        @Override
        public void visitCythonVariable(CythonVariable cythonVariable) {
          result.add(cythonVariable);
        }
      });
    }
    // Parameters come from getParameterList, so a declarator's parameters are used when it has
    // them. Only CythonNamedParameters are kept.
    for (PyParameter parameter : getParameterList().getParameters()) {
      if (parameter instanceof CythonNamedParameter) {
        result.add((CythonNamedParameter)parameter);
      }
    }
    return result;
  }

  @Nullable
  @Override
  public PyType getType(@NotNull TypeEvalContext context) {
    // A fresh wrapper holding only this function is built on every call, and the context is not
    // used.
    return new CythonFunctionType(this);
  }

  public boolean isCythonLevel() {
    PsiElement elem = findChildByType(cythonLevelKeywords);
    return elem != null;
  }
}
