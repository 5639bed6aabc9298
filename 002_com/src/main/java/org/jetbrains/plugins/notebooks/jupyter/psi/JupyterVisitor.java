/*
 * Visitor base whose node-specific methods all fall through visitPsiElement to the platform's
 * visitElement. A subclass can therefore handle every node kind by overriding visitPsiElement, and
 * handle single kinds by overriding their own methods.
 */
package org.jetbrains.plugins.notebooks.jupyter.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;

public class JupyterVisitor extends PsiElementVisitor {

  public void visitCell(@NotNull JupyterCell o) {
    visitPsiElement(o);
  }

  public void visitCellMagic(@NotNull JupyterCellMagic o) {
    visitPsiElement(o);
  }

  public void visitCellMarker(@NotNull JupyterCellMarker o) {
    visitPsiElement(o);
  }

  public void visitNotebook(@NotNull JupyterNotebook o) {
    visitPsiElement(o);
  }

  public void visitSource(@NotNull JupyterSource o) {
    visitPsiElement(o);
  }

  public void visitStemCell(@NotNull JupyterStemCell o) {
    visitPsiElement(o);
  }

  public void visitPsiElement(@NotNull PsiElement o) {
    visitElement(o);
  }
}
