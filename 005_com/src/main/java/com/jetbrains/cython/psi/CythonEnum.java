/*
 * Collects an enum's items by gathering the variable-declaration lists found either in its
 * statement-list body or, when it has no body, among its own direct children, then flattening each
 * list's variables in source order. The forward-declaration test builds on that collection.
 */
package com.jetbrains.cython.psi;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.jetbrains.python.psi.PyStatement;
import com.jetbrains.python.psi.PyStatementList;

import java.util.ArrayList;
import java.util.List;


/**
 * An "enum" declaration (named or anonymous); its items are the variables of its body.
 */
public class CythonEnum extends CythonNamedElementImpl implements PyStatement {
  public CythonEnum(ASTNode node) {
    super(node);
  }

  @Override
  public boolean isForwardDeclaration() {
    // Both checks are needed: an enum whose item lists sit directly under it has no statement
    // list, yet it is not a forward declaration.
    return findChildByClass(PyStatementList.class) == null && getVariables().isEmpty();
  }

  public List<CythonVariable> getVariables() {
    final List<CythonVariable> result = new ArrayList<CythonVariable>();
    for (CythonVariableList list : findChildrenByClassList()) {
      result.addAll(list.getVariables());
    }
    return result;
  }

  private List<CythonVariableList> findChildrenByClassList() {
    final List<CythonVariableList> lists = new ArrayList<CythonVariableList>();
    final PyStatementList body = findChildByClass(PyStatementList.class);
    // Without a body, the enum's own children are scanned, so items written without a block are
    // still found.
    final PsiElement holder = body != null ? body : this;
    for (PsiElement child = holder.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof CythonVariableList) {
        lists.add((CythonVariableList)child);
      }
    }
    return lists;
  }
}
