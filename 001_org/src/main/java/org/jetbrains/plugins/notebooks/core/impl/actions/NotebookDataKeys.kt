package org.jetbrains.plugins.notebooks.core.impl.actions

import com.intellij.openapi.actionSystem.DataKey
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

/** The notebook PSI element (a cell or an element in it) that a notebook action acts on. */
val NOTEBOOK_PSI_ELEMENT_DATA_KEY: DataKey<PsiElement> = DataKey.create("NOTEBOOK_PSI_ELEMENT")

/** The notebook's PSI file that a notebook action acts on. */
val NOTEBOOK_PSI_FILE_DATA_KEY: DataKey<PsiFile> = DataKey.create("NOTEBOOK_PSI_FILE")
