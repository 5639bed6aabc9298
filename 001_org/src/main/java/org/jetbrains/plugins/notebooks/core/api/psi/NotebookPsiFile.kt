package org.jetbrains.plugins.notebooks.core.api.psi

import com.intellij.extapi.psi.PsiFileBase
import com.intellij.lang.Language
import com.intellij.psi.FileViewProvider

/**
 * PSI root of a notebook file in its notebook language.
 */
abstract class NotebookPsiFile(viewProvider: FileViewProvider, language: Language) : PsiFileBase(viewProvider, language)
