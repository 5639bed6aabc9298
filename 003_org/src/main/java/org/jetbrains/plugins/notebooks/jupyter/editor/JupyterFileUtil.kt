/*
 * Answers whether a notebook-backed file's language is Python or a kind of it; any null along the
 * chain gives false.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor

import com.jetbrains.python.PythonLanguage
import org.jetbrains.plugins.notebooks.core.impl.file.BackedNotebookVirtualFile
import org.jetbrains.plugins.notebooks.core.impl.file.notebook

fun isPythonNotebook(virtualFile: BackedNotebookVirtualFile?): Boolean =
  virtualFile?.notebook?.getLanguage()?.isKindOf(PythonLanguage.INSTANCE) == true
