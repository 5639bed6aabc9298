/*
 * Returns the notebook's own language for NotebookVirtualFile instances and the Jupyter Python
 * dialect for any other file, so a language is always returned.
 */
package org.jetbrains.plugins.notebooks.jupyter

import com.intellij.lang.Language
import com.intellij.openapi.vfs.VirtualFile
import org.jetbrains.plugins.notebooks.core.impl.file.NotebookVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.python.JupyterPyDialect

class NotebookLanguageProviderImpl : NotebookLanguageProvider {
  override fun getTemplateLanguage(file: VirtualFile): Language {
    return if (file is NotebookVirtualFile) {
      file.notebook.getLanguage()
    } else {
      JupyterPyDialect
    }
  }
}
