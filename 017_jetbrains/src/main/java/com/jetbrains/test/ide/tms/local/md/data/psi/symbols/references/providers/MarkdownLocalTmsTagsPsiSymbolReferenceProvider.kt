/*
 * Gives a TmsElementTagSymbolReference for each range that MD_LOCAL_TMS_TAGS_LIST_PATTERN yields
 * in a paragraph, limited to files ending ".t.md" or ".r.md".
 */
package com.jetbrains.test.ide.tms.local.md.data.psi.symbols.references.providers

import com.intellij.model.psi.PsiSymbolReference
import com.intellij.model.psi.PsiSymbolReferenceHints
import com.jetbrains.test.ide.psi.patterns.NamedTextRange
import com.jetbrains.test.ide.tms.local.md.data.psi.patterns.MD_LOCAL_TMS_TAGS_LIST_PATTERN
import com.jetbrains.test.ide.tms.local.md.psi.symbols.references.TmsElementTagSymbolReference
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownParagraph

class MarkdownLocalTmsTagsPsiSymbolReferenceProvider :
  MarkdownLocalTmsPatternBasedPsiSymbolReferenceProvider<MarkdownParagraph>(MD_LOCAL_TMS_TAGS_LIST_PATTERN) {

  /**
   * This repeats the parent's suffix check, so any change to which files carry tag references has
   * to be made here as well as in the parent.
   */
  override fun isAvailable(element: MarkdownParagraph): Boolean {
    return element.containingFile.name.endsWith(".t.md") ||
           element.containingFile.name.endsWith(".r.md")
  }

  override fun getPsiSymbolReference(
    element: MarkdownParagraph,
    elementText: String,
    rangeInElement: NamedTextRange,
    hints: PsiSymbolReferenceHints
  ): PsiSymbolReference {
    // There is no range-name filter, so the result is never null.
    return TmsElementTagSymbolReference(element, elementText, rangeInElement)
  }
}
