/*
 * Gives the Python class tree node Cython behaviour. Renaming and the name node are handled by
 * CythonPsiUtil, and the declared name sits in a CythonNameDecl child. The reported type is a
 * CythonClassType built as a definition. Attributes are gathered from the body's variable lists
 * and properties. When the body yields none, the same-named class in the implicit definition file
 * found by CythonResolveUtil supplies them. CythonClassType reads these attributes for member
 * resolution and completion.
 */
package com.jetbrains.cython.psi;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.cython.CythonResolveUtil;
import com.jetbrains.cython.psi.elementTypes.CythonElementTypes;
import com.jetbrains.cython.types.CythonClassType;
import com.jetbrains.python.PyTokenTypes;
import com.jetbrains.python.psi.PyStatement;
import com.jetbrains.python.psi.impl.PyClassImpl;
import com.jetbrains.python.psi.stubs.PyClassStub;
import com.jetbrains.python.psi.types.PyType;
import com.jetbrains.python.psi.types.TypeEvalContext;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CythonClass extends PyClassImpl implements CythonNamedElement, CythonScopeOwner {

  public CythonClass(ASTNode astNode) {
    super(astNode);
  }

  public CythonClass(PyClassStub pyClassStub) {
    super(pyClassStub, CythonElementTypes.CLASS_DECLARATION);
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
  @Nullable
  public CythonNameDecl getNameDecl() {
    return findChildByClass(CythonNameDecl.class);
  }

  @Override
  public boolean isForwardDeclaration() {
    // A class counts as a forward declaration when its body list holds zero statements.
    return getStatementList().getStatements().length == 0;
  }

  @Nullable
  @Override
  public PyType getType(@NotNull TypeEvalContext context) {
    // The true flag marks this as the type of the class definition itself. CythonNamedParameter
    // builds the same type with false for a method's first parameter.
    return new CythonClassType(this, true);
  }

  @Override
  public String toString() {
    return "CythonClass: " + getName();
  }

  @Override
  public List<? extends CythonNamedElement> getCythonNamedElements() {
    return getCythonAttributes();
  }

  /**
   * Each variable list contributes all of its variables, and each property is added as itself. Any
   * other kind of statement is skipped.
   */
  public List<CythonNamedElement> getCythonAttributes() {
    List<CythonNamedElement> attributes = new ArrayList<CythonNamedElement>();
    for (PyStatement statement : getStatementList().getStatements()) {
      if (statement instanceof CythonVariableList) {
        attributes.addAll(((CythonVariableList)statement).getVariables());
      }
      else if (statement instanceof CythonProperty) {
        attributes.add((CythonProperty)statement);
      }
    }
    // Only an empty local result triggers the lookup, so a class with even one local attribute
    // never merges members from its definition file. The match is found by this class's name and
    // must be a CythonClass; any other element, or none, leaves the empty list.
    if (attributes.isEmpty()) {
      CythonFile definitionFile = CythonResolveUtil.findImplicitDefinitionFile(this);
      if (definitionFile != null) {
        PsiElement addition = definitionFile.getElementNamed(getName());
        if (addition instanceof CythonClass) {
          attributes = ((CythonClass)addition).getCythonAttributes();
        }
      }
    }
    return attributes;
  }

  /**
   * Looks for a direct identifier child whose text is exactly cppclass. Identifiers nested deeper
   * in the tree are not searched.
   */
  public boolean isCppClass() {
    List<PsiElement> identifiers = findChildrenByType(PyTokenTypes.IDENTIFIER);
    for (PsiElement identifier : identifiers) {
      if ("cppclass".equals(identifier.getText())) return true;
    }
    return false;
  }
}
