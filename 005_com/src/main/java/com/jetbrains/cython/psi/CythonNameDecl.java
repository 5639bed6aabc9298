package com.jetbrains.cython.psi;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.jetbrains.python.PyTokenTypes;
import com.jetbrains.python.psi.PyParameterList;
import com.jetbrains.python.psi.impl.PyElementImpl;
import com.jetbrains.python.psi.types.PyType;

import org.jetbrains.annotations.Nullable;

/**
 * A C declarator: the declared name with its pointer prefixes and its array or parameter-list suffixes, nested as the
 * parser reads them ("*p", "(*f)(int)", "a[3]").
 */
public class CythonNameDecl extends PyElementImpl {
  public CythonNameDecl(ASTNode node) {
    super(node);
  }

  /**
   * The declared name: this declarator's own identifier, else the one of the declarator nested in it.
   */
  @Nullable
  public ASTNode getNameNode() {
    final ASTNode identifier = getNode().findChildByType(PyTokenTypes.IDENTIFIER);
    if (identifier != null) {
      return identifier;
    }
    final CythonNameDecl inner = findChildByClass(CythonNameDecl.class);
    if (inner != null) {
      return inner.getNameNode();
    }
    // "cdef int n = 0": the name with its initializer is read as an assignment whose target is the name
    final ASTNode assignment = getNode().findChildByType(com.jetbrains.python.PyElementTypes.ASSIGNMENT_STATEMENT);
    final ASTNode target = assignment != null ? assignment.findChildByType(com.jetbrains.python.PyElementTypes.TARGET_EXPRESSION) : null;
    return target != null ? target.findChildByType(PyTokenTypes.IDENTIFIER) : null;
  }

  public String getName() {
    final ASTNode node = getNameNode();
    return node != null ? node.getText() : null;
  }

  /**
   * The parameters of a function declarator: its own, else those of the declarator nested in it.
   */
  @Nullable
  public PyParameterList getParameterList() {
    final PyParameterList parameterList = findChildByClass(PyParameterList.class);
    if (parameterList != null) {
      return parameterList;
    }
    final CythonNameDecl inner = findChildByClass(CythonNameDecl.class);
    return inner != null ? inner.getParameterList() : null;
  }

  /**
   * The type of the name declared with the given base type. Pointers, arrays and functions have no types of their own
   * here, so the base type is the declared name's type only where the declarator adds none of them.
   */
  @Nullable
  public PyType wrapBaseType(@Nullable PyType baseType) {
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof CythonNameDecl || child instanceof CythonArrayDecl || child instanceof PyParameterList) {
        return null;
      }
      final ASTNode node = child.getNode();
      if (node != null && (node.getElementType() == PyTokenTypes.MULT || node.getElementType() == PyTokenTypes.EXP)) {
        return null;
      }
    }
    return baseType;
  }
}
