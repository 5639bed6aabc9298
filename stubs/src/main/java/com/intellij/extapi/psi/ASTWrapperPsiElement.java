// Stand-in for the IDE host: a PSI element over a syntax tree node.
package com.intellij.extapi.psi;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public class ASTWrapperPsiElement implements PsiElement {
  private final ASTNode myNode;

  public ASTWrapperPsiElement(ASTNode node) {
    myNode = node;
  }

  @Override
  public ASTNode getNode() {
    return myNode;
  }

  @Override
  public PsiFile getContainingFile() {
    ASTNode root = myNode;
    while (root.getTreeParent() != null) root = root.getTreeParent();
    PsiElement psi = root.getPsi();
    // A root whose PSI is not a file gives null here, where the IDE's element throws an
    // invalid-access error.
    return psi instanceof PsiFile ? (PsiFile)psi : null;
  }

  @Override
  public Project getProject() {
    PsiFile file = getContainingFile();
    return file == null ? null : file.getProject();
  }

  @Override
  public String getText() {
    return myNode.getText();
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "(" + myNode.getElementType() + ")";
  }
}
