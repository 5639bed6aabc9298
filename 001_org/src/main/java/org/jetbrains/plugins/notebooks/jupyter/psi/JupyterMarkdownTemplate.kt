/*
 * Template element type for markdown cell sources; it always uses the language from
 * getMarkdownLanguage, whatever the file.
 */
package org.jetbrains.plugins.notebooks.jupyter.psi

import com.intellij.lang.Language
import com.intellij.psi.templateLanguages.TemplateLanguageFileViewProvider
import org.jetbrains.plugins.notebooks.jupyter.getMarkdownLanguage

class JupyterMarkdownTemplate : JupyterTemplateDataElementType("JUPYTER_MARKDOWN_TEMPLATE", JupyterTypes.MARKDOWN_SOURCE) {

  override fun getTemplateFileLanguage(viewProvider: TemplateLanguageFileViewProvider): Language {
    return getMarkdownLanguage()
  }

}
