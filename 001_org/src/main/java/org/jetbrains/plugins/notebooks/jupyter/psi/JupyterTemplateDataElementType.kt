/*
 * Shared base for the code and markdown template element types. Both lex the notebook text the
 * same way and differ only in the source token type kept and the language chosen by the subclass.
 */
package org.jetbrains.plugins.notebooks.jupyter.psi

import com.intellij.lang.Language
import com.intellij.psi.PsiFile
import com.intellij.psi.templateLanguages.TemplateDataElementType
import com.intellij.psi.templateLanguages.TemplateDataElementType.RangeCollector
import com.intellij.psi.templateLanguages.TemplateLanguageFileViewProvider
import com.intellij.psi.tree.IElementType
import org.jetbrains.plugins.notebooks.jupyter.JupyterLanguage
import org.jetbrains.plugins.notebooks.jupyter.lexer.JupyterTemplateLexer

abstract class JupyterTemplateDataElementType(debugName: String, templateElementType: IElementType)
  : TemplateDataElementType(debugName, JupyterLanguage, templateElementType, JupyterTemplateTypes.OUTER) {

  override fun createTemplateFile(
    psiFile: PsiFile, templateLanguage: Language?, sourceCode: CharSequence, viewProvider: TemplateLanguageFileViewProvider,
    rangeCollector: RangeCollector
  ): PsiFile {
    val lexer = JupyterTemplateLexer()
    // Text of tokens matching the constructor's element type is kept; the other ranges go to
    // rangeCollector so they can return as OUTER elements.
    val templateSourceCode = createTemplateText(sourceCode, lexer, rangeCollector)
    // The template text is parsed as a separate file in the given language, which the signature
    // allows to be null.
    return createPsiFileFromSource(templateLanguage, templateSourceCode, psiFile.manager)
  }

}
