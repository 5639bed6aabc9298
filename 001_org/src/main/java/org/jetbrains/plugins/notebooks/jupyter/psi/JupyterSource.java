package org.jetbrains.plugins.notebooks.jupyter.psi;

import com.intellij.psi.PsiElement;

/**
 * The text of a cell after its marker (and magic).
 */
public interface JupyterSource extends PsiElement {
}
