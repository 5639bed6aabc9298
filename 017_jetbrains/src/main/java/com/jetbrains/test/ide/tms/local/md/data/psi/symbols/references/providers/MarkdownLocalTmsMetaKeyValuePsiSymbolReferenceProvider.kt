/*
 * Offers a TmsElementMetaKeySymbolReference for a paragraph matched by
 * MD_LOCAL_TMS_META_KEY_VALUE_PATTERN, in files ending ".t.md" or ".r.md".
 */
package com.jetbrains.test.ide.tms.local.md.data.psi.symbols.references.providers

import com.intellij.model.psi.PsiSymbolReference
import com.intellij.model.psi.PsiSymbolReferenceHints
import com.jetbrains.test.ide.psi.patterns.NamedTextRange
import com.jetbrains.test.ide.tms.local.md.data.psi.patterns.MD_LOCAL_TMS_META_KEY_VALUE_PATTERN
import com.jetbrains.test.ide.tms.local.md.psi.symbols.references.TmsElementMetaKeySymbolReference
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownParagraph

class MarkdownLocalTmsMetaKeyValuePsiSymbolReferenceProvider : MarkdownLocalTmsPatternBasedPsiSymbolReferenceProvider<MarkdownParagraph>(
  MD_LOCAL_TMS_META_KEY_VALUE_PATTERN
) {
  override fun getPsiSymbolReference(
    element: MarkdownParagraph,
    elementText: String,
    rangeInElement: NamedTextRange,
    hints: PsiSymbolReferenceHints
  ): PsiSymbolReference? {
    // Only the range named "METAKEY" gets a reference, built with no link parsing, unlike the ID
    // providers; every other named range returns null.
    if (rangeInElement.name == "METAKEY") {
      return TmsElementMetaKeySymbolReference(element, elementText, rangeInElement)
    }

    return null
  }
}
