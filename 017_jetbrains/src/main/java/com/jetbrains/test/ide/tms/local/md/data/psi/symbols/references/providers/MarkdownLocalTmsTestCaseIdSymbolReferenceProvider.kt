/*
 * Turns the range named "ID" in a paragraph matched by MD_LOCAL_TMS_TEST_CASE_WITH_ID_PATTERN into
 * an IdentifiableTestSpecificationElementSymbolReference; the TestSuite base limits it to files
 * ending ".t.md".
 */
package com.jetbrains.test.ide.tms.local.md.data.psi.symbols.references.providers

import com.intellij.model.psi.PsiSymbolReference
import com.intellij.model.psi.PsiSymbolReferenceHints
import com.jetbrains.test.ide.psi.patterns.NamedTextRange
import com.jetbrains.test.ide.tms.local.md.data.psi.patterns.MD_LOCAL_TMS_TEST_CASE_WITH_ID_PATTERN
import com.jetbrains.test.ide.tms.psi.symbols.references.IdentifiableTestSpecificationElementSymbolReference
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownParagraph

class MarkdownLocalTmsTestCaseIdSymbolReferenceProvider: 
  TestSuitePatternBasedPsiSymbolReferenceProvider<MarkdownParagraph>(
  MD_LOCAL_TMS_TEST_CASE_WITH_ID_PATTERN
) {
  override fun getPsiSymbolReference(
    element: MarkdownParagraph,
    elementText: String,
    rangeInElement: NamedTextRange,
    hints: PsiSymbolReferenceHints
  ): PsiSymbolReference? {
    if (rangeInElement.name == "ID") {
      // A paragraph is not a header, so calculateTmsLink uses the Case type; a blank id or a
      // string that TmsElementLink.parseOrNull rejects gives null and thus no reference.
      val tmsLink = calculateTmsLink(element, elementText, rangeInElement) ?: return null
      return IdentifiableTestSpecificationElementSymbolReference(element, elementText, rangeInElement, tmsLink)
    }

    return null
  }
}
