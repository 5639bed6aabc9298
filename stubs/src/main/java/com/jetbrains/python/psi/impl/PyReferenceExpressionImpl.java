// Stand-in for the IDE host (the Python plug-in): the implementation of a reference expression; one made over a syntax
// tree node reads its qualifier and name from the node.
package com.jetbrains.python.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.jetbrains.python.PyTokenTypes;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyReferenceExpression;
import com.jetbrains.python.psi.resolve.PyResolveContext;
import com.jetbrains.python.psi.types.PyType;
import com.jetbrains.python.psi.types.TypeEvalContext;

public abstract class PyReferenceExpressionImpl implements PyReferenceExpression {
  private final ASTNode myNode;

  /**
   * Makes an element with no node, so getText, getQualifier, getReferencedName, getContainingFile
   * and getProject all give null; the real class is always built over a node.
   */
  protected PyReferenceExpressionImpl() {
    this(null);
  }

  public PyReferenceExpressionImpl(ASTNode node) {
    myNode = node;
  }

  public PyType getType(TypeEvalContext context) {
    return context.getType(this);
  }

  @Override
  public ASTNode getNode() {
    return myNode;
  }

  @Override
  public String getText() {
    return myNode == null ? null : myNode.getText();
  }

  @Override
  public PsiFile getContainingFile() {
    ASTNode root = myNode;
    while (root != null && root.getTreeParent() != null) root = root.getTreeParent();
    PsiElement psi = root == null ? null : root.getPsi();
    return psi instanceof PsiFile ? (PsiFile)psi : null;
  }

  @Override
  public Project getProject() {
    PsiFile file = getContainingFile();
    return file == null ? null : file.getProject();
  }

  /** The expression before the dot, for a node "qualifier.name". */
  @Override
  public PyExpression getQualifier() {
    ASTNode first = myNode == null ? null : myNode.getFirstChildNode();
    if (first == null || first.getElementType() == PyTokenTypes.IDENTIFIER) return null;
    PsiElement psi = first.getPsi();
    return psi instanceof PyExpression ? (PyExpression)psi : null;
  }

  public boolean isQualified() {
    return getQualifier() != null;
  }

  /** The name: the node's last identifier. */
  @Override
  public String getReferencedName() {
    if (myNode == null) return null;
    ASTNode name = null;
    for (ASTNode child = myNode.getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (child.getElementType() == PyTokenTypes.IDENTIFIER) name = child;
    }
    return name == null ? null : name.getText();
  }

  @Override
  public PsiReference getReference() {
    return getReference(PyResolveContext.defaultContext());
  }
}
