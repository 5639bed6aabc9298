/*
 * Wraps the root node of a parsed notebook, sends a JupyterVisitor to visitNotebook, and reads the
 * cells and the stem cell from the root's direct children.
 */
package org.jetbrains.plugins.notebooks.jupyter.psi.impl;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.notebooks.jupyter.psi.*;

import java.util.List;

public class JupyterNotebookImpl extends ASTWrapperPsiElement implements JupyterNotebook {
  public JupyterNotebookImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull JupyterVisitor visitor) {
    visitor.visitNotebook(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof JupyterVisitor) accept((JupyterVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  @NotNull
  public List<JupyterCell> getCellList() {
    // Returns the direct JupyterCell children in tree order, or an empty list when there are none.
    return PsiTreeUtil.getChildrenOfTypeAsList(this, JupyterCell.class);
  }

  @Override
  @Nullable
  public JupyterStemCell getStemCell() {
    // Returns the first direct JupyterStemCell child, or null when the root has none.
    return PsiTreeUtil.getChildOfType(this, JupyterStemCell.class);
  }
}
