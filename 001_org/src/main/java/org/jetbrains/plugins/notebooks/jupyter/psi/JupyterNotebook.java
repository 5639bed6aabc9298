package org.jetbrains.plugins.notebooks.jupyter.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/**
 * The whole notebook: the text before the first marker, then the cells.
 */
public interface JupyterNotebook extends PsiElement {
  @NotNull
  List<JupyterCell> getCellList();

  @Nullable
  JupyterStemCell getStemCell();
}
