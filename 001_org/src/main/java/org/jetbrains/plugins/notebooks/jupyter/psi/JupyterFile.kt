/*
 * PSI root for Jupyter notebooks, bound to JupyterLanguage and JupyterFileType; toString returns a
 * fixed label rather than the file name.
 */
package org.jetbrains.plugins.notebooks.jupyter.psi

import com.intellij.lang.Language
import com.intellij.psi.FileViewProvider
import org.jetbrains.plugins.notebooks.core.api.psi.NotebookPsiFile
import org.jetbrains.plugins.notebooks.jupyter.JupyterFileType
import org.jetbrains.plugins.notebooks.jupyter.JupyterLanguage

class JupyterFile(viewProvider: FileViewProvider) : NotebookPsiFile(viewProvider, JupyterLanguage) {

  override fun getFileType(): JupyterFileType = JupyterFileType

  override fun toString(): String = "Jupyter Notebook"

}
