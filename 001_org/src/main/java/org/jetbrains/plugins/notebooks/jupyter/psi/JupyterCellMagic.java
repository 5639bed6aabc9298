package org.jetbrains.plugins.notebooks.jupyter.psi;

import com.intellij.psi.PsiElement;

/**
 * The cell magic line (e.g. "%%bash") right after a cell's marker.
 */
public interface JupyterCellMagic extends PsiElement {
}
