/*
 * Wraps a cell node of the parsed tree, sends a JupyterVisitor to visitCell, and finds the cell's
 * marker, cell magic and source among its direct children.
 */
package org.jetbrains.plugins.notebooks.jupyter.psi.impl;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.notebooks.jupyter.psi.*;

public class JupyterCellImpl extends ASTWrapperPsiElement implements JupyterCell {
  public JupyterCellImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull JupyterVisitor visitor) {
    visitor.visitCell(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // Any visitor that is not a JupyterVisitor gets the generic PSI visit of the wrapper.
    if (visitor instanceof JupyterVisitor) accept((JupyterVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  @NotNull
  public JupyterCellMarker getCellMarker() {
    // getChildOfType looks only at direct children and returns the first element of the requested
    // type.
    return PsiTreeUtil.getChildOfType(this, JupyterCellMarker.class);
  }

  @Override
  @Nullable
  public JupyterCellMagic getCellMagic() {
    // Null when no JupyterCellMagic is a direct child of the cell.
    return PsiTreeUtil.getChildOfType(this, JupyterCellMagic.class);
  }

  @Override
  @NotNull
  public JupyterSource getSource() {
    return PsiTreeUtil.getChildOfType(this, JupyterSource.class);
  }
}
