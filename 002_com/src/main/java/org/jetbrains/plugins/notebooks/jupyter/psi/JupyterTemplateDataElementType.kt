/*
 * Builds the template-language PSI file for a Jupyter document by cutting the OUTER-typed Jupyter
 * text out of the source. createTemplateFile prepares a JupyterTemplateLexer bound to the notebook
 * behind the file. The base class then produces the template text and records the ranges it cut.
 * That text is finally parsed as the template language.
 */
package org.jetbrains.plugins.notebooks.jupyter.psi

import com.intellij.lang.Language
import com.intellij.psi.PsiFile
import com.intellij.psi.templateLanguages.TemplateDataElementType
import com.intellij.psi.templateLanguages.TemplateLanguageFileViewProvider
import com.intellij.psi.tree.IElementType
import com.intellij.testFramework.LightVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.JupyterLanguage
import org.jetbrains.plugins.notebooks.jupyter.editor.JupyterVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.lexer.JupyterTemplateLexer

abstract class JupyterTemplateDataElementType(debugName: String, templateElementType: IElementType) :
  TemplateDataElementType(debugName, JupyterLanguage, templateElementType, JupyterTypes.OUTER) {

  override fun createTemplateFile(psiFile: PsiFile, templateLanguage: Language?, sourceCode: CharSequence, viewProvider: TemplateLanguageFileViewProvider?, rangeCollector: TemplateDataElementType.RangeCollector): PsiFile {
    val lexer = JupyterTemplateLexer().apply {
      val jupyterFile = psiFile.viewProvider.virtualFile
      // A LightVirtualFile copy is unwrapped to its original so that the lexer still gets the
      // notebook; for any other file type, no notebook is set.
      when (jupyterFile) {
        is JupyterVirtualFile -> setNotebook(jupyterFile.notebook)
        is LightVirtualFile -> when (val original = jupyterFile.originalFile) {
          is JupyterVirtualFile -> setNotebook(original.notebook)
        }
      }
    }

    // rangeCollector keeps the cut ranges so that template PSI can be mapped back to offsets in
    // the full source.
    val templateSourceCode = createTemplateText(sourceCode, lexer, rangeCollector)
    return createPsiFileFromSource(templateLanguage, templateSourceCode, psiFile.manager)
  }
}
