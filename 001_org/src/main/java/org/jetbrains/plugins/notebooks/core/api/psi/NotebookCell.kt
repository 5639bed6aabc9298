package org.jetbrains.plugins.notebooks.core.api.psi

import com.intellij.psi.PsiElement

/**
 * One cell of a notebook's PSI: its marker line and the text after it.
 */
interface NotebookCell : PsiElement
