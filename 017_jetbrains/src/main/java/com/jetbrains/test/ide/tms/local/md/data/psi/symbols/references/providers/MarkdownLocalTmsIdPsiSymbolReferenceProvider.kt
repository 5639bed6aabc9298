/*
 * Turns the range named "ID" inside a Markdown header matched by
 * MD_LOCAL_TMS_ELEMENT_HEADER_WITH_ID_PATTERN into an
 * IdentifiableTestSpecificationElementSymbolReference that carries a parsed TmsElementLink, in
 * files ending ".t.md" or ".r.md".
 */
package com.jetbrains.test.ide.tms.local.md.data.psi.symbols.references.providers

import com.intellij.model.psi.PsiSymbolReference
import com.intellij.model.psi.PsiSymbolReferenceHints
import com.jetbrains.test.ide.psi.patterns.NamedTextRange
import com.jetbrains.test.ide.tms.local.md.data.psi.patterns.MD_LOCAL_TMS_ELEMENT_HEADER_WITH_ID_PATTERN
import com.jetbrains.test.ide.tms.psi.symbols.references.IdentifiableTestSpecificationElementSymbolReference
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownHeader

class MarkdownLocalTmsIdPsiSymbolReferenceProvider : MarkdownLocalTmsPatternBasedPsiSymbolReferenceProvider<MarkdownHeader>(
  MD_LOCAL_TMS_ELEMENT_HEADER_WITH_ID_PATTERN
) {
  override fun getPsiSymbolReference(
    element: MarkdownHeader,
    elementText: String,
    rangeInElement: NamedTextRange,
    hints: PsiSymbolReferenceHints
  ): PsiSymbolReference? {
    // Ranges with any other name yield no reference.
    if (rangeInElement.name == "ID") {
      // For a header, calculateTmsLink picks Suite or RunOrPlan from the file suffix; a blank id
      // or an unparsable link gives null.
      val tmsLink = calculateTmsLink(element, elementText, rangeInElement) ?: return null
      return IdentifiableTestSpecificationElementSymbolReference(element, elementText, rangeInElement, tmsLink)
    }

    return null
  }
}
