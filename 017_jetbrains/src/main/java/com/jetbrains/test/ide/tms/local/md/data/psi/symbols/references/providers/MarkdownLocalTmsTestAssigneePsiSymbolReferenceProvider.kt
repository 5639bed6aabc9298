/*
 * Creates a TmsTestAssigneePsiSymbolReference for each range MD_LOCAL_TMS_TEST_ASSIGNEE_PATTERN
 * yields in a paragraph; through TestRunPatternBasedPsiSymbolReferenceProvider it applies only to
 * files ending ".r.md".
 */
package com.jetbrains.test.ide.tms.local.md.data.psi.symbols.references.providers

import com.intellij.model.psi.PsiSymbolReference
import com.intellij.model.psi.PsiSymbolReferenceHints
import com.jetbrains.test.ide.psi.patterns.NamedTextRange
import com.jetbrains.test.ide.tms.local.md.data.psi.patterns.MD_LOCAL_TMS_TEST_ASSIGNEE_PATTERN
import com.jetbrains.test.ide.tms.local.md.data.psi.symbols.references.TmsTestAssigneePsiSymbolReference
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownParagraph

class MarkdownLocalTmsTestAssigneePsiSymbolReferenceProvider: TestRunPatternBasedPsiSymbolReferenceProvider<MarkdownParagraph>(
  MD_LOCAL_TMS_TEST_ASSIGNEE_PATTERN
) {
  override fun getPsiSymbolReference(
    element: MarkdownParagraph,
    elementText: String,
    rangeInElement: NamedTextRange,
    hints: PsiSymbolReferenceHints
  ): PsiSymbolReference {
    // Every range is accepted whatever its name, so the return type is non-null.
    return TmsTestAssigneePsiSymbolReference(element, elementText, rangeInElement)
  }
}
