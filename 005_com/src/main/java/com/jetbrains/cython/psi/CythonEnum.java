package com.jetbrains.cython.psi;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.python.psi.PyStatement;
import com.jetbrains.python.psi.PyStatementList;
import com.jetbrains.python.psi.impl.PyElementImpl;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An "enum" declaration (named or anonymous); its items are the variables of its body.
 */
public class CythonEnum extends PyElementImpl implements CythonNamedElement, PyStatement {
  public CythonEnum(ASTNode node) {
    super(node);
  }

  @Override
  @Nullable
  public CythonNameDecl getNameDecl() {
    return findChildByClass(CythonNameDecl.class);
  }

  @Override
  public String getName() {
    final ASTNode nameNode = CythonPsiUtil.getNameNode(this);
    return nameNode != null ? nameNode.getText() : null;
  }

  public PsiElement setName(@NotNull String name) throws IncorrectOperationException {
    return CythonPsiUtil.setName(this, name);
  }

  @Override
  public boolean isForwardDeclaration() {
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
    final PsiElement holder = body != null ? body : this;
    for (PsiElement child = holder.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof CythonVariableList) {
        lists.add((CythonVariableList)child);
      }
    }
    return lists;
  }
}
