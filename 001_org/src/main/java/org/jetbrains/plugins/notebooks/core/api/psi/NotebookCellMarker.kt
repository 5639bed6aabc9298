package org.jetbrains.plugins.notebooks.core.api.psi

import com.intellij.psi.PsiElement

/**
 * The marker line that starts a notebook cell.
 */
interface NotebookCellMarker : PsiElement
