/*
 * Template element type for code cell sources, taking its language per virtual file from the first
 * registered NotebookLanguageProvider extension.
 */
package org.jetbrains.plugins.notebooks.jupyter.psi

import com.intellij.lang.Language
import com.intellij.psi.templateLanguages.TemplateLanguageFileViewProvider
import org.jetbrains.plugins.notebooks.jupyter.NotebookLanguageProvider

class JupyterCodeTemplate : JupyterTemplateDataElementType("JUPYTER_PYTHON_TEMPLATE", JupyterTypes.CODE_SOURCE) {

  override fun getTemplateFileLanguage(viewProvider: TemplateLanguageFileViewProvider): Language {
    // With no provider registered, first() on the empty extension array throws.
    return NotebookLanguageProvider.EP_NAME.extensions.first().getTemplateLanguage(viewProvider.virtualFile)
  }

}
