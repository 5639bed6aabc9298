/*
 * Dispatches Jupyter PSI elements to visit methods that each fall back to a more general one. Both
 * cell kinds pass through visitCellBase, the marker passes through visitNotebookCellMarker, and
 * every chain ends in visitElement.
 */
package org.jetbrains.plugins.notebooks.jupyter.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.notebooks.core.api.psi.NotebookCellMarker;

public class JupyterVisitor extends PsiElementVisitor {
    public void visitCell(@NotNull JupyterCell o) {
        visitCellBase(o);
    }

    public void visitCellMagic(@NotNull JupyterCellMagic o) {
        visitPsiElement(o);
    }

    public void visitCellMarker(@NotNull JupyterCellMarker o) {
        visitNotebookCellMarker(o);
    }

    public void visitNotebook(@NotNull JupyterNotebook o) {
        visitPsiElement(o);
    }

    public void visitSource(@NotNull JupyterSource o) {
        visitPsiElement(o);
    }

    public void visitStemCell(@NotNull JupyterStemCell o) {
        visitCellBase(o);
    }

    /**
     * Overriding this one method handles cells and stem cells alike, unless a subclass also
     * overrides visitCell or visitStemCell without calling super.
     */
    public void visitCellBase(@NotNull JupyterCellBase o) {
        visitPsiElement(o);
    }

    public void visitNotebookCellMarker(@NotNull NotebookCellMarker o) {
        visitElement(o);
    }

    public void visitPsiElement(@NotNull PsiElement o) {
        visitElement(o);
    }
}
