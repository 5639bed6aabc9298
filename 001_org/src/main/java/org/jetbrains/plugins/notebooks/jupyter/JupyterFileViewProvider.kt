/*
 * Gives one notebook document three PSI trees: the base notebook tree, a Python-dialect template
 * tree, and a Markdown (or plain-text) tree. getLanguages lists these three languages, and
 * createFile builds one tree per language. The two embedded trees are marked with the matching
 * template content element type. cloneInner builds copies with the event system turned off.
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
import org.jetbrains.plugins.notebooks.jupyter.python.JupyterPyDialect

class JupyterFileViewProvider(manager: PsiManager, file: VirtualFile, eventSystemEnabled: Boolean)
  : MultiplePsiFilesPerDocumentFileViewProvider(manager, file, eventSystemEnabled), TemplateLanguageFileViewProvider {

  override fun getTemplateDataLanguage(): Language = JupyterPyDialect

  override fun getLanguages(): Set<Language> =
    hashSetOf(baseLanguage, templateDataLanguage, getMarkdownLanguage())

  override fun getBaseLanguage(): Language = JupyterLanguage

  override fun cloneInner(fileCopy: VirtualFile): JupyterFileViewProvider =
    JupyterFileViewProvider(manager, fileCopy, false)

  /**
   * Any language outside the three in getLanguages yields null. The PsiFileImpl casts are what
   * give access to the settable contentElementType.
   */
  override fun createFile(lang: Language): PsiFile?  {
    val pd = LanguageParserDefinitions.INSTANCE.forLanguage(lang)

    return when (lang) {
      JupyterLanguage ->
        pd.createFile(this)
      JupyterPyDialect    ->
        (pd.createFile(this) as PsiFileImpl).apply { contentElementType = JupyterTemplateTypes.PYTHON_TEMPLATE }
      // getMarkdownLanguage is called again here, so it matches what getLanguages returned,
      // including plain text when no Markdown type exists.
      getMarkdownLanguage() ->
        (pd.createFile(this) as PsiFileImpl).apply { contentElementType = JupyterTemplateTypes.MARKDOWN_TEMPLATE }
      else -> null
    }
  }

}
