/*
 * Gives one notebook document three PSI trees at once: a Jupyter base tree, a tree in the
 * notebook's template data language, and a Markdown tree. getLanguages names these trees, and
 * createFile builds each one from that language's parser definition. For the code and Markdown
 * trees, createFile also sets a content element type so each parser covers only its own template
 * parts.
 */
package org.jetbrains.plugins.notebooks.jupyter

import com.intellij.lang.Language
import com.intellij.lang.LanguageParserDefinitions
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.MultiplePsiFilesPerDocumentFileViewProvider
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.impl.source.PsiFileImpl
import com.intellij.psi.templateLanguages.TemplateLanguageFileViewProvider
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterTemplateTypes

open class JupyterFileViewProvider(
  manager: PsiManager,
  file: VirtualFile,
  eventSystemEnabled: Boolean
) : MultiplePsiFilesPerDocumentFileViewProvider(manager, file, eventSystemEnabled), TemplateLanguageFileViewProvider {
  override fun getTemplateDataLanguage(): Language {
    return NotebookLanguageProvider
      .getTemplateLanguage(virtualFile)
  }

  override fun getLanguages(): Set<Language> {
    // linkedSetOf keeps insertion order, so the Jupyter base language always comes first, followed
    // by the template data language and then Markdown.
    return linkedSetOf(baseLanguage, templateDataLanguage, markdownLanguage)
  }

  override fun getBaseLanguage(): Language {
    return JupyterLanguage
  }

  /**
   * The copy is always built with the event system turned off, whatever the original used.
   */
  override fun cloneInner(fileCopy: VirtualFile): JupyterFileViewProvider {
    return JupyterFileViewProvider(manager, fileCopy, false)
  }

  override fun createFile(lang: Language): PsiFile? {
    // Language.ANY gets no PSI file. Any language other than the three listed also falls through
    // to null.
    if (lang == Language.ANY) return null
    val parserDefinition = LanguageParserDefinitions.INSTANCE.forLanguage(lang)
    return when (lang) {
      JupyterLanguage -> parserDefinition.createFile(this)
      // The branches are checked in order, so if templateDataLanguage equals markdownLanguage, the
      // code template branch wins. The cast expects the parser to return a PsiFileImpl and throws
      // ClassCastException if it does not.
      templateDataLanguage -> (parserDefinition.createFile(this) as PsiFileImpl).apply {
        setContentElementType(JupyterTemplateTypes.CODE_TEMPLATE)
      }
      markdownLanguage -> (parserDefinition.createFile(this) as PsiFileImpl).apply {
        setContentElementType(JupyterTemplateTypes.MARKDOWN_TEMPLATE)
      }
      else -> null
    }
  }
}
