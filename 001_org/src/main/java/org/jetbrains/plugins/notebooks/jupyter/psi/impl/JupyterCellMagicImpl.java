/*
 * Wraps a cell magic node of the parsed tree; accept sends a JupyterVisitor to visitCellMagic and
 * any other visitor to the generic PSI visit.
 */
package org.jetbrains.plugins.notebooks.jupyter.psi.impl;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.notebooks.jupyter.psi.*;

public class JupyterCellMagicImpl extends ASTWrapperPsiElement implements JupyterCellMagic {
  public JupyterCellMagicImpl(@NotNull ASTNode node) {
    super(node);
  }

  /**
   * This is the typed entry point that the generic accept forwards to.
   */
  public void accept(@NotNull JupyterVisitor visitor) {
    visitor.visitCellMagic(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof JupyterVisitor) accept((JupyterVisitor)visitor);
    else super.accept(visitor);
  }
}
