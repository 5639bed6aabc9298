/*
 * Attaches a TmsTestStatusPsiSymbolReference to each range MD_LOCAL_TMS_TEST_STATUS_PATTERN yields
 * inside a Markdown short reference link, only in files ending ".r.md", as the final check in
 * TestRunPatternBasedPsiSymbolReferenceProvider enforces.
 */
package com.jetbrains.test.ide.tms.local.md.data.psi.symbols.references.providers

import com.intellij.model.psi.PsiSymbolReference
import com.intellij.model.psi.PsiSymbolReferenceHints
import com.jetbrains.test.ide.psi.patterns.NamedTextRange
import com.jetbrains.test.ide.tms.local.md.data.psi.patterns.MD_LOCAL_TMS_TEST_STATUS_PATTERN
import com.jetbrains.test.ide.tms.local.md.data.psi.symbols.references.TmsTestStatusPsiSymbolReference
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownShortReferenceLink

class MarkdownLocalTmsTestStatusPsiSymbolReferenceProvider : TestRunPatternBasedPsiSymbolReferenceProvider<MarkdownShortReferenceLink>(
  MD_LOCAL_TMS_TEST_STATUS_PATTERN
) {
  override fun getPsiSymbolReference(
    element: MarkdownShortReferenceLink,
    elementText: String,
    rangeInElement: NamedTextRange,
    hints: PsiSymbolReferenceHints
  ): PsiSymbolReference {
    // No range-name check is made, so each matched range gets a reference.
    return TmsTestStatusPsiSymbolReference(element, elementText, rangeInElement)
  }

}
